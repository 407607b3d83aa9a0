/*
 * Extends Gson's JsonReader so that nextString turns a JSON null into a Java null instead of
 * throwing. This lets string fields be explicitly null.
 */
package com.amazon.aiondec.extension.typeadapters;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public class NullSafeJsonReader extends JsonReader {

    public NullSafeJsonReader(Reader in) {
        super(in);
    }

    @Override
    public String nextString() throws IOException {
        // The null token must still be consumed, or the reader would stay on it and the next read
        // would fail.
        if (checkIfValueNull()) {
            nextNull();
            return null;
        }
        return super.nextString();
    }

    private boolean checkIfValueNull() throws IOException {
        return peek() == JsonToken.NULL;
    }
}
