package com.amazon.iadscore.handler;

import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.api.model.Message;

/**
 * A handler for messages received. Defines an implementation handler that
 * strictly deals with a concrete message target, which is lock-stepped with
 * {@code <T extends Message>}.
 */
public interface MessageHandler<T extends Message> {

    /**
     * Handles the given message.
     * @param message {@link Message data class} to handle
     * @param replyCallback callback for reply
     */
    void handle(@NonNull T message,
                @NonNull IMessageListener replyCallback) throws RemoteException;
}
