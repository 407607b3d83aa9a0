package com.amazon.aiondec.extension.models;

/**
 * Implemented by BaseMessage and by CommandMessage, which passes both getters on to its
 * BaseMessage.
 */
public interface Message {

    /**
     * Gets the version associated with the current message
     * @return string value of the version
     */
    String getVersion();

    /**
     * Gets the method - specific values can be found in {@link com.amazon.aiondec.extension.models.BaseMessage}
     * @return string name of the message being received
     */
    String getMethod();
}
