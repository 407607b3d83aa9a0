/*
 * Reads a JSON object in one streaming pass, copying each token to a JsonWriter while putting the
 * same entries into a map, so callers get both the attribute text and a lookup structure.
 * readAttributes calls itself for nested objects and shares the one writer, so nested output lands
 * inside its parent. Strings and numbers go into the map as strings and booleans as Boolean. Nulls
 * are written only to the text, and arrays are dropped from both.
 */
package com.amazon.aiondec.extension.typeadapters;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Type adapter used to convert the attributes json payload into a hashmap object
 */
public class AttributesTypeAdapter extends ReadOnlyTypeAdapter<AttributesTypeAdapter.AttributesPair> {

    /**
     * Returns null both for a non-object and for an object that yields no map entries. For
     * example, {} and {"a":null} give no pair, and neither does {"a":[1]}, since its array is
     * skipped.
     */
    @Override
    public AttributesPair read(final JsonReader reader) throws IOException {
        final StringWriter stringWriter = new StringWriter();
        final JsonWriter builder = new JsonWriter(stringWriter);

        final Map<String, Object> attributesMap = readAttributes(reader, builder);

        stringWriter.close();
        if (attributesMap == null || attributesMap.isEmpty()) {
            return null;
        }
        return new AttributesPair(stringWriter.toString(), attributesMap);
    }

    //Iterates over the json structure and creates a raw string value and attributes map
    private Map<String, Object> readAttributes(final JsonReader reader,
                                               final JsonWriter builder) throws IOException {
        // The value is consumed so the caller's reader stays positioned after it. Nothing is
        // written, so the text stays empty.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) { // attributes in the wrong format
            reader.skipValue();
            return null;
        }
        beginObject(reader, builder);
        String name = null;
        final Map<String, Object> attributesMap = new HashMap<>();
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            switch (token) {
                // The name is kept until the next name arrives, so the following value is stored
                // under it. It is written only with a value, so a skipped value leaves no name.
                case NAME:
                    name = reader.nextName();
                    break;
                case STRING:
                case NUMBER:
                    recordString(reader, builder, name, attributesMap);
                    break;
                case BOOLEAN:
                    recordBoolean(reader, builder, name, attributesMap);
                    break;
                case NULL:
                    reader.nextNull();
                    builder.name(name).nullValue();
                    break;
                case BEGIN_OBJECT:
                    // The member name is written first, so the recursive call's object becomes its
                    // value in the same text. For example, {"a":{"b":1}} maps a to a map holding
                    // b="1" and writes the same text back.
                    if (name != null) {
                        attributesMap.put(name, readAttributes(reader, builder.name(name)));
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        endObject(reader, builder);
        return attributesMap;
    }

    private void beginObject(final JsonReader reader,
                             final JsonWriter builder) throws IOException {
        builder.beginObject();
        reader.beginObject();
    }

    private void endObject(final JsonReader reader,
                           final JsonWriter builder) throws IOException {
        builder.endObject();
        reader.endObject();
    }

    private void recordString(final JsonReader reader,
                              final JsonWriter builder,
                              final String name,
                              final Map<String, Object> map) throws IOException {
        // The token type must be read before nextString consumes it. A number is written with
        // jsonValue so it stays unquoted: 5 is written as 5, while the map holds the string "5".
        final boolean isNumber = reader.peek() == JsonToken.NUMBER;
        String value = reader.nextString();
        // A value under an empty name is still written to the text but is left out of the map.
        if (!TextUtils.isEmpty(name)) {
            map.put(name, value);
        }
        if (isNumber) {
            builder.name(name).jsonValue(value);
        } else {
            builder.name(name).value(value);
        }
    }

    private void recordBoolean(final JsonReader reader,
                               final JsonWriter builder,
                               final String name,
                               final Map<String, Object> map) throws IOException {
        boolean value = reader.nextBoolean();
        if (!TextUtils.isEmpty(name)) {
            map.put(name, value);
        }
        builder.name(name).value(value);
    }

    /**
     * Result of one read; the text and the map describe the same object. Only the enclosing
     * adapter can construct it.
     */
    public static class AttributesPair {
        private final String rawAttributes;
        private final Map<String, Object> attributesMap;

        private AttributesPair(String rawAttribute, Map<String, Object> attributes) {
            this.attributesMap = attributes;
            this.rawAttributes = rawAttribute;
        }

        public String getRawAttributes() {
            return rawAttributes;
        }

        public Map<String, Object> getAttributesMap() {
            return attributesMap;
        }
    }
}
