package com.amazon.iadscore.handler;

import amazon.speech.simclient.capability.CapabilityClient;
import amazon.speech.simclient.common.InvocationStatus;
import amazon.speech.simclient.common.SimClient;
import amazon.speech.simclient.settings.SettingsClient;
import amazon.speech.simclient.settings.SettingsData;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.api.model.DeviceCapabilityResponseMessage;
import com.amazon.aiondec.api.model.RetrieveDeviceCapabilityMessage;
import com.amazon.aiondec.api.model.payload.DeviceCapabilityResponsePayload;
import com.amazon.aiondec.api.model.payload.RetrieveDeviceCapabilityPayload;
import com.amazon.iadscore.MinervaMetricsManager;
import com.amazon.iadscore.common.Constants;
import com.amazon.iadscore.config.model.RuntimeConfig;
import com.amazon.iadscore.config.store.ArcusConfigStore;
import com.amazon.iadscore.model.APLCapabilityPreference;
import com.amazon.iadscore.sim.SimClientManager;
import com.amazon.iadscore.util.APLCapabilitiesCache;
import com.amazon.iadscore.util.AriaCapabilityUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Answers capability requests from the cached APL capabilities. The cache is refreshed when Alexa
 * reports connected, or when the shared preference named by the runtime config store's ARN
 * changes.
 */
public class RetrieveCapabilitiesHandler
    implements MessageHandler<RetrieveDeviceCapabilityMessage>,
        SharedPreferences.OnSharedPreferenceChangeListener {

  private static final String LOG_TAG = "[AIOnDeC] Capabilities";
  private static final Gson GSON = new Gson();

  private final MinervaMetricsManager minervaMetricsManager;
  private final SimClientManager simClientManager;
  private final APLCapabilitiesCache aplCapabilitiesCache;
  private final ArcusConfigStore<RuntimeConfig> runtimeConfigStore;
  private final String aiondecVersionName;

  /**
   * Lets only one APL version query run at a time. It is cleared when the version callback
   * finishes, or at once when no SimClient is available.
   */
  final AtomicBoolean refreshingCapabilities = new AtomicBoolean(false);
  /**
   * Holds the last value delivered by the "connected" settings callback. queryDeviceCapabilities
   * reads it once the callback is registered.
   */
  final AtomicBoolean alexaConnected = new AtomicBoolean(false);
  /**
   * This is set only after a successful registration, so a failed attempt is retried on the next
   * queryDeviceCapabilities call.
   */
  final AtomicBoolean alexaConnectedCallbackRegistered = new AtomicBoolean(false);
  /**
   * INTERACTIVE_ADS_ENABLED is reported only when both Aria flags are true.
   */
  final AtomicBoolean ariaSwimOverlaySupport = new AtomicBoolean(false);
  final AtomicBoolean ariaNotificationOverlaySupport = new AtomicBoolean(false);
  private final AriaCapabilityUtil ariaCapabilityUtil;

  /**
   * Construct a new instance of RetrieveCapabilitiesHandler.
   *
   * @param simClientManager A SimClientManager to keep track of SimClient connections
   * @param aplCapabilitiesCache The APLCapabilitiesCache to use
   * @param minervaMetricsManager The MinervaMetricsManager to use
   * @param runtimeConfigStore The RuntimeConfigStore to use
   * @param ariaCapabilityUtil An instance of ariaCapabilityUtil to check whether Aria supports
   *     interactive ads capabilities
   * @param aiondecVersionName The name of the AIOnDeC version, used as the max interface version
   *     supported by this handler
   */
  protected RetrieveCapabilitiesHandler(
      SimClientManager simClientManager,
      APLCapabilitiesCache aplCapabilitiesCache,
      MinervaMetricsManager minervaMetricsManager,
      ArcusConfigStore<RuntimeConfig> runtimeConfigStore,
      AriaCapabilityUtil ariaCapabilityUtil,
      String aiondecVersionName) {
    this.simClientManager = simClientManager;
    this.aplCapabilitiesCache = aplCapabilitiesCache;
    this.minervaMetricsManager = minervaMetricsManager;
    this.runtimeConfigStore = runtimeConfigStore;
    this.ariaCapabilityUtil = ariaCapabilityUtil;
    this.aiondecVersionName = aiondecVersionName;
  }

  /**
   * Construct a new instance of RetrieveCapabilitiesHandler.
   *
   * @param simClientManager A SimClientManager to keep track of SimClient connections
   * @param aplCapabilitiesCache The APLCapabilitiesCache to use
   * @param sharedPreferences A SharedPreferences object, not used by this handler
   * @param minervaMetricsManager The MinervaMetricsManager to use
   * @param runtimeConfigStore The RuntimeConfigStore to use
   * @param ariaCapabilityUtil An instance of ariaCapabilityUtil to check whether Aria supports
   *     interactive ads capabilities
   * @param aiondecVersionName The name of the AIOnDeC version, used as the max interface version
   *     supported by this handler
   */
  public RetrieveCapabilitiesHandler(
      SimClientManager simClientManager,
      APLCapabilitiesCache aplCapabilitiesCache,
      SharedPreferences sharedPreferences,
      MinervaMetricsManager minervaMetricsManager,
      ArcusConfigStore<RuntimeConfig> runtimeConfigStore,
      AriaCapabilityUtil ariaCapabilityUtil,
      String aiondecVersionName) {
    // The SharedPreferences argument is not kept.
    this(
        simClientManager,
        aplCapabilitiesCache,
        minervaMetricsManager,
        runtimeConfigStore,
        ariaCapabilityUtil,
        aiondecVersionName);
  }

  /**
   * Sends one JSON DeviceCapabilityResponseMessage. Capabilities are empty when the interface
   * version is newer than this app, cannot be parsed, or the cache holds nothing yet.
   */
  @Override
  public void handle(RetrieveDeviceCapabilityMessage message, IMessageListener listener)
      throws RemoteException {
    // default to empty capabilities if not compatible
    if (!verifyInterfaceVersion(message)) {
      Log.w(LOG_TAG, "Incompatible interface; sending empty capabilities");
      if (listener != null) {
        listener.onMessage(GSON.toJson(getDeviceCapabilityResponseMessage(Collections.EMPTY_SET)));
      }
      return;
    }

    if (listener != null) {
      // capability cache should have a value by this point, use empty capabilities if not
      final DeviceCapabilityResponseMessage responseMessage =
          getDeviceCapabilityResponseMessage(
              (aplCapabilitiesCache.get() == null)
                  ? Collections.EMPTY_SET
                  : aplCapabilitiesCache.get().getCapabilities());
      Log.i(
          LOG_TAG,
          String.format(
              "Device capabilities: %s", responseMessage.getPayload().getCapabilities()));
      listener.onMessage(GSON.toJson(responseMessage));
    }
  }

  /**
   * Any key other than the store's config ARN is ignored.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // proceed only if ArcusConfigARN changed
    if (!runtimeConfigStore.getArcusConfigArn().equals(key)) {
      return;
    }

    queryDeviceCapabilities();
  }

  /**
   * Copies the set into a list, so the order of the response follows the set's iteration order.
   */
  private DeviceCapabilityResponseMessage getDeviceCapabilityResponseMessage(
      Set<DeviceCapabilityResponsePayload.Capability> capabilities) {
    final DeviceCapabilityResponsePayload payload =
        new DeviceCapabilityResponsePayload(new ArrayList<>(capabilities));
    return new DeviceCapabilityResponseMessage(payload);
  }

  /**
   * Registers the "connected" settings callback once, and that callback then drives refreshes.
   * Later calls reuse the last known connected state instead of waiting for a new callback.
   * Exceptions are logged, not rethrown.
   */
  public void queryDeviceCapabilities() {
    SimClient simClient = simClientManager.getSimClient();
    if (simClient == null) {
      Log.e(LOG_TAG, "Cannot query device capabilities, SimClient is null.");
      return;
    }

    try {
      if (!alexaConnectedCallbackRegistered.get()) {
        final InvocationStatus status =
            simClient
                .get(SettingsClient.HANDLE)
                .registerCallback(
                    "connected",
                    (SettingsData data) -> {
                      Log.i(LOG_TAG, "Alexa connected status = " + data.asBoolean());
                      alexaConnected.set(data.asBoolean());
                      // Records the negation of the connected flag, so the metric value is true
                      // when Alexa is not connected.
                      minervaMetricsManager.recordCapabilityMetric(
                          !alexaConnected.get(), "AlexaConnected");

                      if (data.asBoolean()) {
                        // Only a true value refreshes. A disconnect leaves the cached capabilities
                        // as they are.
                        refreshCapabilities();
                      }
                    },
                    true);

        // once successfully registered, we no longer need to re-register in the future.
        if (status == InvocationStatus.SUCCESS) {
          alexaConnectedCallbackRegistered.set(true);
          Log.i(LOG_TAG, "CONNECTED callback registration SUCCESS.");
        } else {
          Log.w(LOG_TAG, "CONNECTED callback registration failed.");
        }
      } else {
        // Does not need to wait for Connected callback if it was already registered.
        minervaMetricsManager.recordCapabilityMetric(!alexaConnected.get(), "AlexaConnected");
        if (alexaConnected.get()) {
          refreshCapabilities();
        }
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "queryDeviceCapabilities failed due to ", e);
    }
  }

  private void refreshCapabilities() {
    // compareAndSet checks and claims the flag in one atomic step, so the settings callback and
    // preference changes cannot start two queries at once.
    if (!refreshingCapabilities.compareAndSet(false, true)) {
      Log.w(LOG_TAG, "Refresh skipped while one is already ongoing.");
      return;
    }
    SimClient simClient = simClientManager.getSimClient();
    if (simClient == null) {
      Log.e(LOG_TAG, "Cannot refresh capabilities, SimClient is null.");
      // The flag must be released here, because no version callback will run to clear it.
      refreshingCapabilities.set(false);
      return;
    }

    // The version arrives asynchronously. The flag stays set until the callback's finally block
    // runs.
    simClient
        .get(CapabilityClient.HANDLE)
        .getInterfaceVersion(
            Constants.APL_PRESENTATION_NAMESPACE,
            (success, version) -> {
              try {
                Set<DeviceCapabilityResponsePayload.Capability> capabilities =
                    new HashSet<>();

                // A version of "N/A" counts as no APL support, even when the call reports success.
                final boolean isApl =
                    success && !"N/A".equals(version);
                minervaMetricsManager.recordCapabilityMetric(isApl, "AplVersionCheckSuccess");

                // On a failed check the cache is not written, so the previous entry stays.
                if (!isApl) {
                  Log.e(
                      LOG_TAG, "Alexa.Presentation.APL Version check unsuccessful.");
                } else {
                  Log.i(
                      LOG_TAG,
                      "Version " + version + " found for Alexa.Presentation.APL");
                  // The config supplies the supported versions, the feature flag and the TTL. With
                  // a TTL of 3600, the expiration is now plus 3,600,000 ms; 1000L keeps the
                  // product in long arithmetic.
                  RuntimeConfig runtimeConfig = runtimeConfigStore.loadConfig();
                  Set<String> supportedVersions =
                      new HashSet<>(runtimeConfig.getSupportedAPLVersions());

                  // check runtime config value and find matched APL version
                  final boolean runtimeFeatureEnabled = runtimeConfig.isFeatureEnabled();
                  // This is an exact string match, so "1.6" does not match "1.6.0".
                  final boolean supportedApl = supportedVersions.contains(version);
                  minervaMetricsManager.recordCapabilityMetric(
                      runtimeFeatureEnabled, "RuntimeConfigFeatureEnabled");
                  minervaMetricsManager.recordCapabilityMetric(supportedApl, "AplVersionSupported");
                  // When the feature is off or the version is unsupported, the cache is still
                  // written with empty capabilities. That replaces any earlier
                  // INTERACTIVE_ADS_ENABLED entry.
                  if (!runtimeFeatureEnabled) {
                    Log.w(
                        LOG_TAG, "Runtime config: isFeatureEnabled = false, Using empty capabilities.");
                  } else if (!supportedApl) {
                    Log.w(
                        LOG_TAG,
                        "APL version "
                            + version
                            + " not supported, "
                            + "supported versions: "
                            + supportedVersions);
                  } else {
                    // The Aria flags are re-queried before they are read, so the metrics and the
                    // capability reflect this refresh.
                    queryAriaRuntimeSupport();
                    minervaMetricsManager.recordCapabilityMetric(
                        ariaSwimOverlaySupport.get(), "AriaSwimOverlaySupport");
                    minervaMetricsManager.recordCapabilityMetric(
                        ariaNotificationOverlaySupport.get(), "AriaNotificationOverlaySupport");
                    if (ariaSwimOverlaySupport.get() && ariaNotificationOverlaySupport.get()) {
                      capabilities.add(
                          DeviceCapabilityResponsePayload.Capability.INTERACTIVE_ADS_ENABLED);
                    }
                  }

                  // create new APLCapabilityPreference
                  APLCapabilityPreference aplCapabilityPreference =
                      APLCapabilityPreference.builder()
                          .capabilities(capabilities)
                          .supportedAPLVersions(supportedVersions)
                          .expirationDate(
                              System.currentTimeMillis()
                                  + 1000L * runtimeConfig.getTimeToLiveInSecs())
                          .currentAPLVersion(version)
                          .build();

                  // Update cache
                  aplCapabilitiesCache.set(aplCapabilityPreference);
                }
              } finally {
                // Releasing in finally keeps an exception in the callback from blocking every
                // later refresh.
                refreshingCapabilities.set(false);
              }
            });
  }

  /**
   * Both lookups run on the calling thread, and their results overwrite the shared flags.
   */
  private void queryAriaRuntimeSupport() {
    final boolean ariaSwimOverlaySupportInternal =
        ariaCapabilityUtil.ariaHasCapability(AriaCapabilityUtil.ARIA_SWIM_SUPPORTED_CAPABILITY);
    Log.i(LOG_TAG, "Aria supports SWIM Overlay: " + ariaSwimOverlaySupportInternal);
    final boolean ariaNotificationOverlaySupportInternal =
        ariaCapabilityUtil.ariaHasCapability(AriaCapabilityUtil.ARIA_OVERLAY_NOTIFICATION_CAPABILITY);
    Log.i(LOG_TAG, "Aria supports Notifications Overlay: " + ariaNotificationOverlaySupportInternal);

    ariaSwimOverlaySupport.set(ariaSwimOverlaySupportInternal);
    ariaNotificationOverlaySupport.set(ariaNotificationOverlaySupportInternal);
  }

  /**
   * Accepts a message whose interface major.minor is at or below the app version. Errors thrown by
   * the comparison are logged and count as incompatible.
   */
  protected boolean verifyInterfaceVersion(RetrieveDeviceCapabilityMessage message) {
    final RetrieveDeviceCapabilityPayload payload = message.getPayload();
    try {
      // For example, interface "2.3" against app "2.5" compares as -1 and is accepted, while "3.0"
      // against "2.9" compares as 1 and is rejected.
      if (compareMajorMinorVersion(payload.getInterfaceVersion(), aiondecVersionName) <= 0) {
        return true;
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, Constants.INTERFACE_VERSION_MISMATCH, e);
    }
    return false;
  }

  /**
   * Compare if the provided interface version is no more than the AIOnDeC version.
   *
   * @param interfaceVersion The interface version provided by the message
   * @param appVersion The AIOnDeC version
   * @return An int representing the comparison relationship between the two versions: 0 if
   *     provided version equal to the app version, 1 if provided version is higher, and -1 if
   *     provided version is lower. Throws exception if versions are in unsupported format.
   */
  protected int compareMajorMinorVersion(String interfaceVersion, String appVersion) {
    // Only the first two dot-separated parts count, so "1.2.7" is read as 1.2. Input without a dot
    // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
    final String[] provided = interfaceVersion.split("\\.");
    final int interfaceMajor = Integer.parseInt(provided[0]);
    final int interfaceMinor = Integer.parseInt(provided[1]);

    final String[] app = appVersion.split("\\.");
    final int appMajor = Integer.parseInt(app[0]);
    final int appMinor = Integer.parseInt(app[1]);

    // if major versions are equal, compare by minor
    if (interfaceMajor == appMajor) {
      return Integer.compare(interfaceMinor, appMinor);
    } else {
      // if major version doesn't match compare by major
      return Integer.compare(interfaceMajor, appMajor);
    }
  }
}
