/*
 * Represents a parsed command: its name, target, token and payload, plus a base message that
 * supplies the version and method. getVersion and getMethod forward to that base message, so it
 * must be set. The command adapter always sets it when building, even when the JSON held neither
 * field, and then both getters return null.
 */
package com.amazon.aiondec.extension.models;

import lombok.Builder;
import lombok.ToString;

@ToString
public class CommandMessage implements Message {

    private final BaseMessage mMessage;
    private final String mName;
    private final String mTarget;
    private final String mToken;
    /**
     * Null when the JSON payload was not an object or had no attributes that produced map entries.
     */
    private final CommandPayload mPayload;

    @Builder
    private CommandMessage(final BaseMessage message,
                           final String name,
                           final String target,
                           final String token,
                           final CommandPayload payload) {
        mMessage = message;
        mName = name;
        mTarget = target;
        mToken = token;
        mPayload = payload;
    }

    public BaseMessage getMessage() {
        return mMessage;
    }

    public String getName() {
        return mName;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getToken() {
        return mToken;
    }

    public CommandPayload getPayload() {
        return mPayload;
    }

    @Override
    public String getVersion() {
        return mMessage.getVersion();
    }

    @Override
    public String getMethod() {
        return mMessage.getMethod();
    }
}
