/*
 * Collects the method and version fields shared by every message into a builder, for use by a
 * reader of a larger message. Each instance holds one builder and so serves one message. Fields
 * never seen stay null in the built result.
 */
package com.amazon.aiondec.extension.typeadapters;

import com.amazon.aiondec.extension.models.BaseMessage;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class DefaultDelegateMessageFieldReader extends DelegateFieldReader<BaseMessage> {
    private static final String FIELD_METHOD = "method";
    private static final String FIELD_VERSION = "version";

    private final BaseMessage.BaseMessageBuilder mBuilder = BaseMessage.builder();

    @Override
    public BaseMessage buildObject() {
        return mBuilder.build();
    }

    @Override
    public boolean read(final JsonReader reader,
                        final String fieldName) throws IOException {
        // Returns true only after consuming the value, which tells the caller not to skip it.
        if (FIELD_METHOD.equals(fieldName)) {
            mBuilder.method(reader.nextString());
            return true;
        }

        if (FIELD_VERSION.equals(fieldName)) {
            mBuilder.version(reader.nextString());
            return true;
        }

        return false;
    }
}
