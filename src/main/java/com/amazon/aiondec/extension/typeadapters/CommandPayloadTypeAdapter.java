/*
 * Reads a command's payload object and keeps only its attributes member, turning the attribute
 * text and map into a CommandPayload; every other member is skipped. Null is returned when the
 * payload is not an object or its attributes produce no map entries.
 */
package com.amazon.aiondec.extension.typeadapters;

import com.amazon.aiondec.extension.models.CommandPayload;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

class CommandPayloadTypeAdapter extends ReadOnlyTypeAdapter<CommandPayload> {

    private static final String FIELD_ATTRIBUTES = "attributes";
    private final AttributesTypeAdapter mAttributesTypeAdapter = new AttributesTypeAdapter();

    @Override
    public CommandPayload read(final JsonReader in) throws IOException {
        AttributesTypeAdapter.AttributesPair attributesPair = getAttributesPair(in);
        return attributesPair == null ? null : new CommandPayload(attributesPair.getRawAttributes(),
                                                                  attributesPair.getAttributesMap());
    }

    private AttributesTypeAdapter.AttributesPair getAttributesPair(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        // Skipping the value keeps the outer reader aligned on the command's next field.
        if (token != JsonToken.BEGIN_OBJECT) {
            in.skipValue();
            return null;
        }
        in.beginObject();
        String fieldName = null;
        AttributesTypeAdapter.AttributesPair attributesPair = null;
        while (in.hasNext()) {
            if (in.peek().equals(JsonToken.NAME)) {
                fieldName = in.nextName();
            }

            if (FIELD_ATTRIBUTES.equals(fieldName)) { // only attributes are read, other fields are skipped
                // A repeated attributes member replaces the earlier pair, with null if the later
                // one yields nothing.
                attributesPair = mAttributesTypeAdapter.read(in);
            } else {
                in.skipValue();
            }
        }
        in.endObject();
        return attributesPair;
    }

}
