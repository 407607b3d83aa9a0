/*
 * Converts Message objects to and from JSON with Gson, using a RuntimeTypeAdapterFactory so that
 * the concrete subclass is picked by a "type" field. serialize and deserialize both use one shared
 * Gson built with that factory, so each registered label maps in both directions.
 */
package com.amazon.iadscore.util;

import com.amazon.aiondec.api.model.DeviceCapabilityResponseMessage;
import com.amazon.aiondec.api.model.EndAdsMessage;
import com.amazon.aiondec.api.model.InvokeAlexaActionMessage;
import com.amazon.aiondec.api.model.Message;
import com.amazon.aiondec.api.model.RetrieveDeviceCapabilityMessage;
import com.amazon.aiondec.api.model.StartAdsMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

public class MessageAdapter {
    /**
     * With the third argument true, the factory keeps the type field in the JSON instead of
     * stripping it on read or adding it on write, so each message's own type property supplies the
     * label. Each label is a MessageType enum name; a StartAdsMessage, for example, carries type
     * START_ADS. An unregistered label makes deserialize throw JsonParseException.
     */
    private static final RuntimeTypeAdapterFactory<Message> FACTORY =
            RuntimeTypeAdapterFactory.of(Message.class, "type", true)
                    .registerSubtype(
                            InvokeAlexaActionMessage.class,
                            Message.MessageType.INVOKE_ALEXA_ACTION.name())
                    .registerSubtype(
                            DeviceCapabilityResponseMessage.class,
                            Message.MessageType.RETRIEVE_DEVICE_CAPABILITIES_RESPONSE.name())
                    .registerSubtype(
                            RetrieveDeviceCapabilityMessage.class,
                            Message.MessageType.RETRIEVE_DEVICE_CAPABILITIES.name())
                    .registerSubtype(
                            StartAdsMessage.class,
                            Message.MessageType.START_ADS.name())
                    .registerSubtype(
                            EndAdsMessage.class,
                            Message.MessageType.END_ADS.name());

    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(FACTORY).create();

    /**
     * Passing Message.class routes even subclass instances through the factory; serializing a
     * subclass that is not registered throws JsonParseException.
     */
    public static String serialize(Message message) {
        return GSON.toJson(message, Message.class);
    }

    public static Message deserialize(String message) {
        return GSON.fromJson(message, Message.class);
    }
}
