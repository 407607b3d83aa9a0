package com.amazon.aiondec.extension.typeadapters;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Allows for recursive reading of type adapter fields
 * @param <T> type of object being read via the type adapter
 */
public abstract class DelegateFieldReader<T> {
    /**
     * Reads {@link com.google.gson.stream.JsonReader} for the field name being read
     * @param reader the json stream reader
     * @param fieldName name of the field being read
     * @return true if field was read, otherwise false
     * @throws IOException an issue occurred with the reader
     */
    public abstract boolean read(final JsonReader reader,
                                 final String fieldName) throws IOException;

    /**
     * Builds and returns the object being read
     * @return object T
     */
    public abstract T buildObject();
}
