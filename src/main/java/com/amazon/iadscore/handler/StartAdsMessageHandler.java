/*
 * Handles a start-ads message in a fixed order: it requires the cached APL capabilities to include
 * interactive ads, records the ad session, optionally warms up Aria, and then publishes a shopping
 * rendered-document state, built from the message's ads context, as device context. The session
 * and warmup steps run before the SimClient check, so they still happen when the device context
 * cannot be set. State is shared only through the injected session holder, capabilities cache and
 * device context manager.
 */
package com.amazon.iadscore.handler;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.api.model.StartAdsMessage;
import com.amazon.aiondec.api.model.payload.DeviceCapabilityResponsePayload;
import com.amazon.iadscore.adSession.AdSessionHolder;
import com.amazon.iadscore.config.model.RuntimeConfig;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazon.iadscore.model.APLComponent;
import com.amazon.iadscore.model.APLEntity;
import com.amazon.iadscore.model.APLPresentationSession;
import com.amazon.iadscore.model.APLRenderedDocumentState;
import com.amazon.iadscore.sim.SimClientManager;
import com.amazon.iadscore.util.APLCapabilitiesCache;
import com.amazon.iadscore.util.APLDeviceContextManager;
import com.amazon.iadscore.util.AriaWarmupHelper;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

public class StartAdsMessageHandler implements MessageHandler<StartAdsMessage> {

  private static final String LOG_TAG = "[AIOnDeC] StartAds";
  /**
   * Used both as the presentation session's skill ID and inside the document token, so changing it
   * changes both values.
   */
  private static final String SHOPPING_SKILL_ID = "Domain:Application:ShoppingV4:PhysicalShopping";

  private static final Gson GSON = new Gson();

  private final SimClientManager simClientManager;
  private final APLDeviceContextManager aplDeviceContextManager;
  private final AdSessionHolder adSessionHolder;
  private final AriaWarmupHelper ariaWarmupHelper;
  private final ArcusConfigStore<RuntimeConfig> runtimeConfigStore;
  private final APLCapabilitiesCache aplCapabilitiesCache;

  public StartAdsMessageHandler(
      SimClientManager simClientManager,
      APLDeviceContextManager aplDeviceContextManager,
      AdSessionHolder adSessionHolder,
      AriaWarmupHelper ariaWarmupHelper,
      ArcusConfigStore<RuntimeConfig> runtimeConfigStore,
      APLCapabilitiesCache aplCapabilitiesCache) {
    this.simClientManager = simClientManager;
    this.aplDeviceContextManager = aplDeviceContextManager;
    this.adSessionHolder = adSessionHolder;
    this.ariaWarmupHelper = ariaWarmupHelper;
    this.runtimeConfigStore = runtimeConfigStore;
    this.aplCapabilitiesCache = aplCapabilitiesCache;
  }

  @Override
  public void handle(StartAdsMessage message, IMessageListener listener) throws RemoteException {
    // Messages are dropped here without any reply unless the cached preference lists
    // INTERACTIVE_ADS_ENABLED, which the capabilities refresh in this document adds only when the
    // runtime feature flag, a supported APL version and both Aria overlay capabilities all hold.
    if (!aplCapabilitiesCache
        .get()
        .getCapabilities()
        .contains(DeviceCapabilityResponsePayload.Capability.INTERACTIVE_ADS_ENABLED)) {
      Log.wtf(LOG_TAG, "Cannot handle message, device is not INTERACTIVE_ADS_ENABLED");
      return;
    }

    // Start current ad session
    if (message.getAdClientSessionId() != null) {
      // When the message carries no session ID, this handler leaves the holder's current session
      // untouched.
      Log.i(LOG_TAG, String.format("Starting ad session %s", message.getAdClientSessionId()));
      adSessionHolder.setCurrentAdSession(message.getAdClientSessionId());
    }

    // A null config skips warmup but does not stop the device context update below.
    final RuntimeConfig config = runtimeConfigStore.loadConfig();

    // Warmup Aria if enabled
    if (config != null && config.isAriaWarmupEnabled()) {
      // The warmup result is only logged by name and does not gate the later steps.
      Log.i(LOG_TAG, "Warmup result: " + ariaWarmupHelper.warmupPartialOverlay().name());
    }

    // Set device context
    if (simClientManager.getSimClient() == null) {
      Log.e(LOG_TAG, "Cannot set device context, SimClient is null.");
      return;
    }
    // Every field is fixed except the single entity's value, which carries the payload's ads
    // context string.
    APLComponent aplComponent = APLComponent.builder()
      .id("myUniqueID123")
      .position("100x200+30+50: 1")
      .type("mixed")
      .visibility(0)
      .entities(
        ImmutableList.of(APLEntity.builder()
          .id("shoppingProducts")
          .type("DisplayItem")
          .value(message.getPayload().getAdsContextAsString())
          .build()))
      .build();

    // With the constant above, the token becomes
    // "amzn1.as-tt.v1.Domain:Application:ShoppingV4:PhysicalShopping#TID#list-item-details".
    APLRenderedDocumentState aplRenderedDocumentState = APLRenderedDocumentState.builder()
      .presentationSession(APLPresentationSession.builder()
        .skillId(SHOPPING_SKILL_ID)
        .build())
      .token("amzn1.as-tt.v1." + SHOPPING_SKILL_ID + "#TID#list-item-details")
      .componentsVisibleOnScreen(ImmutableList.of(aplComponent))
      .build();

    // The state is handed over as a Gson JSON string rather than as an object.
    aplDeviceContextManager.setDeviceContext(GSON.toJson(aplRenderedDocumentState));
  }
}
