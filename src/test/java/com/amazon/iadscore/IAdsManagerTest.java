/*
 * Binds the message service as a verified client app and checks how each message type is handled.
 * Results are read from the registered listener, the simulated Alexa device, the recorded metrics,
 * the capabilities cache in the default shared preferences, and the broadcasts the app sent. Setup
 * installs the client apps, binds the service and registers a listener, so every test starts as
 * the verified client. The caller's identity comes from ShadowBinder's calling uid, which one test
 * switches to see how an unverified caller is treated. Capability answers and START_ADS both
 * depend on interactive ads being enabled, and END_ADS undoes what START_ADS set up.
 */
package com.amazon.iadscore;

import static com.amazon.aiondec.Fixtures.APL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.common.AlexaDevice;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.amazon.aiondec.Fixtures;
import com.amazon.aiondec.IAdsServiceApplication;
import com.amazon.aiondec.StartedApp;
import com.amazon.aiondec.api.AIOnDeCServiceInterface;
import com.amazon.aiondec.extension.APLLifecycleService;
import com.amazon.aiondec.service.AIOnDeC3PService;
import com.amazon.iadscore.model.APLCapabilityPreference;
import com.amazon.iadscore.util.APLCapabilitiesCache;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Jobs 2 to 7: a client app binds the message service and sends its messages. */
@RunWith(RobolectricTestRunner.class)
public class IAdsManagerTest {
    /**
     * %s receives the interface version that the client claims.
     */
    private static final String RETRIEVE =
            "{\"type\":\"RETRIEVE_DEVICE_CAPABILITIES\",\"payload\":{\"interfaceVersion\":\"%s\"}}";
    private static final String START_ADS =
            "{\"type\":\"START_ADS\",\"adClientSessionId\":\"s1\",\"payload\":{\"adsContext\":{\"asin\":\"B01\"}}}";

    @Rule
    public final StartedApp started = new StartedApp();

    private IAdsServiceApplication app;
    private AIOnDeCServiceInterface service;
    private final Fixtures.Listener listener = new Fixtures.Listener();

    @Before
    public void bindAsClient() throws Exception {
        app = started.get();
        Fixtures.installClients(app);
        service = Fixtures.bind(app);
        service.registerMessageListener(listener.remote());
    }

    @Test
    public void bindHandsOutTheManagerAndOnlyAVerifiedCallerIsHeard() throws Exception {
        Intent intent = new Intent(app, AIOnDeC3PService.class);
        // Binding the service must return the very manager object that the app holds.
        assertSame(app.getIAdsManager(),
                Robolectric.buildService(AIOnDeC3PService.class, intent).create().get().onBind(intent));
        service.sendMessage(String.format(RETRIEVE, "1.0"));
        assertEquals(1, listener.messages.size());

        // While the calling uid is another app's, the registration, the send and the removal must
        // all be ignored.
        ShadowBinder.setCallingUid(Fixtures.OTHER_UID);
        Fixtures.Listener other = new Fixtures.Listener();
        service.registerMessageListener(other.remote());
        service.sendMessage(String.format(RETRIEVE, "1.0"));
        service.removeMessageListener();
        ShadowBinder.setCallingUid(Fixtures.CLIENT_UID);
        service.sendMessage(String.format(RETRIEVE, "1.0"));
        // The other app's listener got nothing, and the client's listener survived the other app's
        // removal call.
        assertTrue(other.messages.isEmpty());
        assertEquals(2, listener.messages.size());

        // Once the client itself removes its listener, answers reach no one.
        service.removeMessageListener();
        service.sendMessage(String.format(RETRIEVE, "1.0"));
        assertEquals(2, listener.messages.size());

        List<String> metrics = metrics();
        // Only the client's registration from setup is counted; the other uid's registration is
        // not.
        assertEquals(1, metrics.stream().filter(m -> m.contains("OperationName=registerMessageListener")).count());
        // Three of the four sends are counted: the unverified one is not, but the one with no
        // listener is. The trailing comma keeps longer type names, such as the response type, from
        // matching.
        assertEquals(3, metrics.stream().filter(m -> m.contains("MessageType=RETRIEVE_DEVICE_CAPABILITIES,")).count());
        assertTrue(metrics.stream().anyMatch(m -> m.contains("OperationName=VerifyApp.Unauthorized")
                && m.contains("Failure=1")));
    }

    @Test
    public void retrieveCapabilitiesAnswersTheCacheForAnInterfaceNoNewerThanTheApp() throws Exception {
        // Five answers are expected: the first comes before ads are enabled and is empty. After
        // that, only version 1.0 gets the capability, while 1.1, 2.0 and the unparsable "one" get
        // an empty set.
        service.sendMessage(String.format(RETRIEVE, "1.0"));
        Fixtures.enableInteractiveAds(started);
        for (String version : List.of("1.0", "1.1", "2.0", "one")) {
            service.sendMessage(String.format(RETRIEVE, version));
        }

        assertEquals(List.of(Set.of(), Set.of("INTERACTIVE_ADS_ENABLED"), Set.of(), Set.of(), Set.of()),
                listener.messages.stream().map(IAdsManagerTest::capabilities).collect(Collectors.toList()));
        assertEquals("RETRIEVE_DEVICE_CAPABILITIES_RESPONSE",
                JsonParser.parseString(listener.messages.get(1)).getAsJsonObject().get("type").getAsString());

        // With no listener an incompatible version is answered to nobody, and not as a failure.
        service.removeMessageListener();
        // The last recorded metric must report Failure=0.
        service.sendMessage(String.format(RETRIEVE, "2.0"));
        List<String> metrics = metrics();
        assertTrue(metrics.get(metrics.size() - 1).contains("Failure=0"));
    }

    @Test
    public void capabilityRefreshNeedsEveryConditionAndFollowsItsTriggers() throws Exception {
        // With Aria's first flag, an enabled config and a connected device, an APL version of
        // "N/A" still leaves nothing cached.
        Fixtures.installAria(app, "com.amazon.aria.overlays.swim.supported");
        Fixtures.saveRuntimeConfig(app, "{\"featureEnabled\":true,\"supportedAPLVersions\":[\"1.6\"]}");
        AlexaDevice.setInterfaceVersion(APL, "N/A");
        AlexaDevice.setSetting("connected", "true");
        started.drain();
        assertNull(cached());

        // Setting connected again triggers a refresh. Version 1.5 is cached, but 1.5 is not among
        // the supported versions, so no capability is cached.
        AlexaDevice.setInterfaceVersion(APL, "1.5");
        AlexaDevice.setSetting("connected", "true");
        assertEquals(Set.of(), cached().getCapabilities());
        assertEquals("1.5", cached().getCurrentAPLVersion());

        // A changed runtime config triggers the refresh: the feature disabled, then enabled again.
        AlexaDevice.setInterfaceVersion(APL, "1.6");
        // Without featureEnabled, the refresh caches version 1.6 and no capability.
        Fixtures.saveRuntimeConfig(app, "{\"supportedAPLVersions\":[\"1.6\"]}");
        started.drain();
        assertEquals("1.6", cached().getCurrentAPLVersion());
        assertEquals(Set.of(), cached().getCapabilities());
        // The feature is enabled again, but the set stays empty because Aria still has only its
        // first flag; the capability appears once the second flag is added.
        Fixtures.saveRuntimeConfig(app, "{\"featureEnabled\":true,\"supportedAPLVersions\":[\"1.6\"]}");
        started.drain();
        assertEquals(Set.of(), cached().getCapabilities());

        // Aria gains its second flag; its package broadcast refreshes 3 s later.
        Fixtures.installAria(app, "com.amazon.aria.overlays.swim.supported",
                "com.amazon.aria.overlays.notifications.supported");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.amazon.aria")));
        // Right after the looper is idled the set is still empty, because the refresh comes later.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(), cached().getCapabilities());
        // Idling the main looper does not run the delayed refresh, so the test polls in real time
        // for up to 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (cached().getCapabilities().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(Set.of("INTERACTIVE_ADS_ENABLED"),
                cached().getCapabilities().stream().map(Enum::name).collect(Collectors.toSet()));

        // Reporting a disconnected device does not clear the cached capability.
        AlexaDevice.setSetting("connected", "false");
        assertEquals(1, cached().getCapabilities().size());
    }

    @Test
    public void startAdsNeedsInteractiveAdsThenStartsTheSession() throws Exception {
        // Without interactive ads, START_ADS must not start a session.
        service.sendMessage(START_ADS);
        assertNull(app.getAdSessionHolder().getCurrentAdSession());

        Fixtures.enableInteractiveAds(started);
        service.sendMessage(START_ADS);

        assertEquals("s1", app.getAdSessionHolder().getCurrentAdSession());
        // A started session holds APL focus and publishes the adsContext, serialized as a string,
        // in the rendered document state.
        assertTrue(AlexaDevice.isFocusHeld(APL));
        JsonObject state = JsonParser.parseString(AlexaDevice.getDeviceContext(APL, "RenderedDocumentState"))
                .getAsJsonObject();
        assertEquals("{\"asin\":\"B01\"}", state.getAsJsonArray("componentsVisibleOnScreen").get(0).getAsJsonObject()
                .getAsJsonArray("entities").get(0).getAsJsonObject().get("value").getAsString());

        // The warm-up is found among the app's broadcasts by its target package, and there must be
        // exactly one.
        List<Intent> warmups = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && "com.amazon.aria".equals(i.getComponent().getPackageName()))
                .collect(Collectors.toList());
        assertEquals(1, warmups.size());
        JsonObject payload = JsonParser.parseString(warmups.get(0).getStringExtra("payload")).getAsJsonObject();
        String asset = new String(ByteStreams.toByteArray(app.getAssets().open("warmup_apl.json")), StandardCharsets.UTF_8);
        // The document is compared as parsed JSON, so the asset's formatting does not matter.
        assertEquals(JsonParser.parseString(asset), payload.get("document"));
        assertEquals("RenderDocument", warmups.get(0).getStringExtra("name"));
    }

    @Test
    public void endAdsClearsTheSessionAndCallsTheExitHandlers() throws Exception {
        // The extension is created before START_ADS so that it can record the exit broadcast that
        // END_ADS triggers.
        APLLifecycleService extension = Robolectric.buildService(APLLifecycleService.class).create().get();
        Fixtures.enableInteractiveAds(started);
        service.sendMessage(START_ADS);

        service.sendMessage("{\"type\":\"END_ADS\",\"adClientSessionId\":\"s1\"}");

        // END_ADS clears the session, releases focus and removes the document state.
        assertNull(app.getAdSessionHolder().getCurrentAdSession());
        assertFalse(AlexaDevice.isFocusHeld(APL));
        assertNull(AlexaDevice.getDeviceContext(APL, "RenderedDocumentState"));
        assertEquals(1, extension.getBroadcasts().size());
        assertTrue(extension.getBroadcasts().get(0).contains("\"name\": \"KillAdExperience\""));
    }

    @Test
    public void invokeAlexaActionSendsAnAplUserEvent() throws Exception {
        // Interactive ads are not enabled here, so sending this event does not depend on them.
        service.sendMessage("{\"type\":\"INVOKE_ALEXA_ACTION\",\"payload\":{\"marketplaceId\":\"M1\","
                + "\"alexaAction\":\"AddToCart\",\"adsContext\":{\"asin\":\"B01\"}}}");

        List<AlexaDevice.SentEvent> events = AlexaDevice.getSentEvents();
        assertEquals(1, events.size());
        assertEquals(APL, events.get(0).metadata().getNamespace());
        assertEquals("UserEvent", events.get(0).metadata().getName());
        JsonObject event = JsonParser.parseString(events.get(0).payload()).getAsJsonObject();
        assertEquals("amzn1.as-tt.v1.Domain:Application:ShoppingV4:PhysicalShopping#TID#list-item-details",
                event.get("presentationToken").getAsString());
        JsonObject argument = event.getAsJsonArray("arguments").get(0).getAsJsonObject();
        assertEquals("M1", argument.get("marketplaceId").getAsString());
        assertEquals("AddToCart", argument.get("eventName").getAsString());
        // adsContext is passed on as a JSON string, not as a nested object.
        assertEquals("{\"asin\":\"B01\"}", argument.get("payloadAsString").getAsString());
        // The metric's type joins the message type and the action name with a colon.
        assertTrue(metrics().stream().anyMatch(m -> m.contains("MessageType=INVOKE_ALEXA_ACTION:AddToCart")));
    }

    /**
     * A new cache is read over the default preferences each time, and it returns null when nothing
     * is stored.
     */
    private APLCapabilityPreference cached() {
        return new APLCapabilitiesCache(PreferenceManager.getDefaultSharedPreferences(app)).get();
    }

    private List<String> metrics() {
        return RecordedMetrics.of(app);
    }

    /**
     * The capabilities are collected into a set, so their order in the answer does not matter.
     */
    private static Set<String> capabilities(String message) {
        JsonObject payload = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("payload");
        return payload.getAsJsonArray("capabilities").asList().stream()
                .map(e -> e.getAsString()).collect(Collectors.toSet());
    }
}
