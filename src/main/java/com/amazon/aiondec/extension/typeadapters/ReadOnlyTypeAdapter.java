/*
 * Base for adapters that only parse JSON. write is final and always throws, so serializing with
 * any of these adapters fails.
 */
package com.amazon.aiondec.extension.typeadapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class ReadOnlyTypeAdapter<T> extends TypeAdapter<T> {
    @Override
    public final void write(final JsonWriter out, final T value) throws IOException {
        throw new UnsupportedOperationException("ReadOnlyTypeAdapter does not support writes");
    }
}
