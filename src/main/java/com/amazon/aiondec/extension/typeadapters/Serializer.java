/*
 * Converts between JSON strings and objects through a given Gson type adapter. Any exception is
 * caught and logged at debug level, and null is returned instead. Deserializing wraps the input in
 * NullSafeJsonReader, so adapters that read string fields see JSON nulls as null.
 */
package com.amazon.aiondec.extension.typeadapters;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.StringReader;
import java.io.StringWriter;

public class Serializer<T> {

    private static final String TAG = "Serializer";

    public String serialize(final TypeAdapter<T> adapter, final T data) {
        try {
            final StringWriter stringWriter = new StringWriter();
            final JsonWriter jsonWriter = new JsonWriter(stringWriter);
            adapter.write(jsonWriter, data);
            // close throws if the adapter left the document incomplete; that exception is caught
            // below and yields null.
            jsonWriter.close();
            return stringWriter.toString();
        } catch (Exception e) {
            Log.d(TAG, "Failed to serialize " + (data == null ? null : data.getClass()), e);
            return null;
        }
    }

    public T deserialize(final TypeAdapter<T> adapter, final String data) {
        try {
            // A null input makes StringReader throw, so it yields null through the catch.
            final StringReader stringReader = new StringReader(data);
            final JsonReader jsonReader = new NullSafeJsonReader(stringReader);
            T returnedObj = adapter.read(jsonReader);
            jsonReader.close();
            return returnedObj;
        } catch (Exception e) {
            Log.d(TAG, "Failed to deserialize", e);
            return null;
        }
    }
}
