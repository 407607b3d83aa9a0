/*
 * Drives the APL lifecycle extension directly, as the APL runtime would, and watches two outputs:
 * the messages delivered to the client's listener and the broadcasts the extension records. Setup
 * binds a client, registers its listener, enables interactive ads and sends START_ADS for session
 * s1, so s1 is the current session when every test begins. A register command for s1, followed by
 * the focus, pause and exit callbacks, is turned into interaction started and stopped messages. A
 * register command for any other session counts as bleedover: it produces a KillAdExperience
 * broadcast and a metric instead. The last test checks how the command deserializer filters
 * attribute values.
 */
package com.amazon.aiondec.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.aiondec.Fixtures;
import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.aiondec.StartedApp;
import com.amazon.aiondec.api.AIOnDeCServiceInterface;
import com.amazon.aiondec.extension.models.CommandMessage;
import com.amazon.aiondec.extension.typeadapters.CommandMessageTypeAdapter;
import com.amazon.aiondec.extension.typeadapters.Serializer;
import com.amazon.alexa.android.extension.discovery.ExtensionMultiplexService.ConnectionID;
import com.amazon.iadscore.RecordedMetrics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Jobs 8 and 9: the APL runtime drives the lifecycle extension; bleedover ends stale sessions. */
@RunWith(RobolectricTestRunner.class)
public class APLLifecycleServiceTest {
    /**
     * The same connection is used for every runtime call.
     */
    private static final ConnectionID CONNECTION = new ConnectionID(1);
    /**
     * A register command template: %s receives the session id, and the target matches the
     * extension's name.
     */
    private static final String REGISTER = "{\"version\":\"1.0\",\"method\":\"Command\",\"name\":\"register\","
            + "\"target\":\"aplext:iadsservice:10\",\"payload\":{\"attributes\":"
            + "{\"adClientSessionId\":\"%s\",\"slots\":[1,2],\"adExperienceType\":\"SWIM\"}}}";

    @Rule
    public final StartedApp started = new StartedApp();

    private IAdsServiceApplication app;
    private final Fixtures.Listener listener = new Fixtures.Listener();
    private ServiceController<APLLifecycleService> controller;
    private APLLifecycleService extension;

    @Before
    public void connectRuntimeAndClient() throws Exception {
        app = started.get();
        // The controller is kept so that a test can destroy the service later.
        controller = Robolectric.buildService(APLLifecycleService.class).create();
        extension = controller.get();
        Fixtures.installClients(app);
        AIOnDeCServiceInterface service = Fixtures.bind(app);
        service.registerMessageListener(listener.remote());
        // Interactive ads are enabled before START_ADS, because without them START_ADS starts no
        // session.
        Fixtures.enableInteractiveAds(started);
        service.sendMessage("{\"type\":\"START_ADS\",\"adClientSessionId\":\"s1\",\"payload\":{}}");
    }

    @Test
    public void registerAndLifecycleCallbacksReachTheListenerOfTheCurrentSession() {
        assertEquals("aplext:iadsservice:10", extension.getName());
        // Seven calls produce six messages, so one of them emits nothing, and the expected types
        // alternate between started and stopped.
        extension.onMessage(CONNECTION, 0, String.format(REGISTER, "s1"));
        extension.onFocusLost(CONNECTION, 0);
        extension.onFocusGained(CONNECTION, 0);
        extension.onMessage(CONNECTION, 0, String.format(REGISTER, "s1"));
        extension.onPause(CONNECTION, 0);
        extension.onMessage(CONNECTION, 0, String.format(REGISTER, "s1"));
        extension.onExit(CONNECTION, 0);

        assertEquals(List.of("ALEXA_INTERACTION_STARTED", "ALEXA_INTERACTION_STOPPED", "ALEXA_INTERACTION_STARTED",
                        "ALEXA_INTERACTION_STOPPED", "ALEXA_INTERACTION_STARTED", "ALEXA_INTERACTION_STOPPED"),
                listener.messages.stream().map(m -> json(m).get("type").getAsString()).collect(Collectors.toList()));
        // The first message carries the session id and the experience type taken from the register
        // attributes.
        JsonObject payload = json(listener.messages.get(0)).getAsJsonObject("payload");
        assertEquals("s1", payload.get("adClientSessionId").getAsString());
        assertEquals("SWIM", payload.get("adExperienceType").getAsString());
        // A register for the current session must not be treated as bleedover.
        assertTrue(extension.getBroadcasts().isEmpty());
    }

    @Test
    public void emptyUnparsableOrOtherMessagesChangeNothing() {
        // The four inputs are an empty string, truncated JSON, an Event method instead of a
        // Command, and a Command with a different name.
        for (String message : List.of("", "{\"method\":", "{\"version\":\"1.0\",\"method\":\"Event\",\"name\":\"register\","
                + "\"payload\":{\"attributes\":{\"adClientSessionId\":\"s1\"}}}", "{\"version\":\"1.0\","
                + "\"method\":\"Command\",\"name\":\"other\",\"payload\":{\"attributes\":{\"adClientSessionId\":\"s1\"}}}")) {
            extension.onMessage(CONNECTION, 0, message);
        }

        assertTrue(listener.messages.isEmpty());
        assertTrue(extension.getBroadcasts().isEmpty());
    }

    @Test
    public void bleedoverCallsEveryExitHandlerUntilTheExtensionIsDestroyed() {
        // s2 is not the current session s1, so this register is bleedover.
        extension.onMessage(CONNECTION, 0, String.format(REGISTER, "s2"));

        assertEquals(1, extension.getBroadcasts().size());
        assertTrue(extension.getBroadcasts().get(0).contains("\"name\": \"KillAdExperience\""));
        assertTrue(listener.messages.isEmpty());
        // The bleedover kill is recorded as a metric with Failure=0.
        assertTrue(RecordedMetrics.of(app).stream()
                .anyMatch(e -> e.contains("OperationName=bleedoverKilled") && e.contains("Failure=0")));

        // Once the service is destroyed, another mismatched register adds no broadcast, so the
        // count stays at one.
        controller.destroy();
        extension.onMessage(CONNECTION, 0, String.format(REGISTER, "s3"));
        assertEquals(1, extension.getBroadcasts().size());
    }

    @Test
    public void attributesSkipArraysAndKeepTheirOtherFields() {
        CommandMessage message = new Serializer<CommandMessage>().deserialize(new CommandMessageTypeAdapter(),
                "{\"method\":\"Command\",\"payload\":{\"attributes\":{\"a\":[1,[2]],\"b\":\"x\",\"c\":{\"d\":true,"
                        + "\"e\":null,\"f\":[]},\"g\":1.50}}}");

        // Array-valued fields are dropped at every depth (a at the top, f inside c). A null field
        // stays in the raw text, and the number keeps its written form 1.50.
        assertEquals("{\"b\":\"x\",\"c\":{\"d\":true,\"e\":null},\"g\":1.50}", message.getPayload().getRawAttributes());
        // In the map form, the boolean stays a boolean, the null field e is dropped, and the
        // number becomes the string "1.50".
        assertEquals(Map.of("b", "x", "c", Map.of("d", true), "g", "1.50"), message.getPayload().getAttributes());
    }

    private static JsonObject json(String message) {
        return JsonParser.parseString(message).getAsJsonObject();
    }
}
