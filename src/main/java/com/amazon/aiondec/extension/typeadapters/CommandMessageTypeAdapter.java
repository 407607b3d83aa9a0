/*
 * Parses a command message by handing each top-level field to a delegate reader. The delegate
 * first offers the field to a base reader for method and version, then claims name, target, token
 * and payload itself. Fields nobody claims are skipped. After the object closes, the delegate
 * combines the base message and the command fields through their builders. A new delegate is made
 * for each read, so builder state never carries over between messages.
 */
package com.amazon.aiondec.extension.typeadapters;

import com.amazon.aiondec.extension.models.BaseMessage;
import com.amazon.aiondec.extension.models.CommandMessage;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

public class CommandMessageTypeAdapter extends ReadOnlyTypeAdapter<CommandMessage> {

    private static final String FIELD_NAME = "name";
    private static final String FIELD_TARGET = "target";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_PAYLOAD = "payload";

    /**
     * Reads in a {@link CommandMessage} using a {@link com.google.gson.stream.JsonReader}.
     *
     * @param in the json stream reader
     * @return a command message object
     * @throws IOException an issue occurred with the reader
     */
    @Override
    public CommandMessage read(final JsonReader in) throws IOException {
        final DelegateFieldReader<CommandMessage> commandMessageDelegateFieldReader =
            new CommandMessageDelegateFieldReader();
        in.beginObject();
        while (in.hasNext()) {
            String fieldName = null;
            // fieldName stays null only if the next token is not a name; then no reader matches it
            // and the value is skipped.
            if (in.peek().equals(JsonToken.NAME)) {
                fieldName = in.nextName();
            }

            // A true result means the delegate consumed the value. False leaves it unread, so it
            // is skipped here to keep the reader aligned with the next name.
            if (!commandMessageDelegateFieldReader.read(in, fieldName)) {
                in.skipValue();
            }
        }
        in.endObject();
        return commandMessageDelegateFieldReader.buildObject();
    }

    private static class CommandMessageDelegateFieldReader extends DelegateFieldReader<CommandMessage> {

        private final DelegateFieldReader<BaseMessage> mDefaultDelegateFieldReader =
            new DefaultDelegateMessageFieldReader();
        private final CommandPayloadTypeAdapter mCommandPayloadTypeAdapter = new CommandPayloadTypeAdapter();
        private final CommandMessage.CommandMessageBuilder mBuilder = CommandMessage.builder();

        @Override
        public CommandMessage buildObject() {
            // The base message is built only at the end, so it carries the method and version
            // wherever they appeared in the object.
            mBuilder.message(mDefaultDelegateFieldReader.buildObject());
            return mBuilder.build();
        }

        @Override
        public boolean read(final JsonReader reader, final String fieldName) throws IOException {
            // Base fields are checked first, so method and version never reach the checks below. A
            // repeated field overwrites the earlier value in the builder.
            if (mDefaultDelegateFieldReader.read(reader, fieldName)) {
                return true;
            }

            if (FIELD_NAME.equals(fieldName)) {
                // With the NullSafeJsonReader that Serializer uses, a JSON null becomes a null
                // field and a number is read as its text. An object or array makes nextString
                // throw, which fails the whole read.
                mBuilder.name(reader.nextString());
                return true;
            }

            if (FIELD_TARGET.equals(fieldName)) {
                mBuilder.target(reader.nextString());
                return true;
            }

            if (FIELD_TOKEN.equals(fieldName)) {
                mBuilder.token(reader.nextString());
                return true;
            }

            if (FIELD_PAYLOAD.equals(fieldName)) {
                // The payload adapter consumes the value in every case, even when it returns null,
                // so reporting the field as read is still correct.
                mBuilder.payload(mCommandPayloadTypeAdapter.read(reader));
                return true;
            }

            return false;
        }
    }
}
