/*
 * Holds the version and method string that every message carries. The constructor is private, so
 * instances come only from the Lombok-generated builder.
 */
package com.amazon.aiondec.extension.models;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.Builder;
import lombok.ToString;

@ToString
public class BaseMessage implements Message {

    public static final String MSG_METHOD_REGISTER = "Register";
    public static final String MSG_METHOD_COMMAND = "Command";

    private final String mVersion;
    private final String mMethod;

    /**
     * This annotation is kept only in source, so lint checks the allowed names at build time. A
     * parsed message may still carry any string or null, because the reader passes through
     * whatever the JSON held.
     */
    @StringDef({MSG_METHOD_REGISTER, MSG_METHOD_COMMAND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MethodName {
    }

    @Builder
    private BaseMessage(final String version,
                        @MethodName final String method) {
        this.mVersion = version;
        this.mMethod = method;
    }

    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }
}
