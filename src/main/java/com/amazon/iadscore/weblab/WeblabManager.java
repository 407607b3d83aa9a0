package com.amazon.iadscore.weblab;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.service.MobileWeblabDomain;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import java.io.File;
import java.math.BigInteger;

/**
 * Reads weblab treatments through a single client that all instances share.
 */
public class WeblabManager {

    // Client id
    private static final String ID = "Main";
    // Directory name to store weblabs/treatments
    private static final String WEBLAB_WORKING_DIR = "weblab";
    private static final String APP_NAME = "ASAdsAIOnDeCService";
    private static final String APP_VERSION = "1.0";
    // SessionId used when one cannot be generated from the account
    private static final String WEBLAB_CLIENT_DEFAULT_SESSION_ID = "123-1234567-1234567";
    private static final String TAG = "[AIOnDeC] WeblabMgr";

    private static final String OS_VERSION = Integer.toString(Build.VERSION.SDK_INT);
    /**
     * Static, so the first caller's context and debug flag determine the client for all instances.
     */
    private static IMobileWeblabClient mobileWeblabClient;

    private final Context context;
    private final boolean isDebugBuild;

    private static MAPAccountManager mapAccountManager;
    private static CustomerAttributeStore customerAttributeStore;

    /**
     * @param context      an Android Context
     * @param isDebugBuild true if this is a debug build, false otherwise.
     */
    public WeblabManager(Context context, boolean isDebugBuild) {
        this.context = context;
        this.isDebugBuild = isDebugBuild;
    }

    /**
     * Checks whether the given weblab is in treatment T1, recording a trigger.
     * If the weblab is not turned on, its default treatment applies.
     * <p>
     * --------------------------------------+------------------+-------------------+
     * Weblab			                     |  Default Value   |  Expected Value   |
     * --------------------------------------+------------------+-------------------+
     * ASA_AIONDEC_NAMESPACE_577143			 |  C               |  T1               |
     * --------------------------------------+------------------+-------------------+
     *
     * @param weblabInfo weblab of interest
     */
    public boolean hasAccessToFeature(WeblabDefinition weblabInfo) {
        // Records a trigger on every call. Only the exact name "T1" grants access; C, T2, UNDEF or
        // any other value returns false.
        boolean hasAccess = getOrInitWeblabClient().getWeblab(weblabInfo.getWeblabName())
                .getTreatmentAndRecordTrigger().getTreatment().equals(WeblabTreatment.T1.name());

        Log.i(TAG, String.format("hasAccessToFeature: %s -> %s", weblabInfo.getWeblabName(), hasAccess));
        return hasAccess;
    }

    /**
     * Returns the shared weblab client, creating it on first use.
     *
     * @return instance of IMobileWeblabClient
     */
    public IMobileWeblabClient getOrInitWeblabClient() {
        synchronized (WeblabManager.class) {

            if (mobileWeblabClient == null) {
                MobileWeblabClientAttributes attributes = createMobileWeblabClientAttributes();
                MobileWeblabRuntimeConfiguration configuration = createMobileWeblabRuntimeConfiguration(context);
                // The account may be null; generateSessionId then returns the default session id.
                String accountId = getMAPAccountManager().getAccount();
                mobileWeblabClient = MobileWeblabClientFactory.createMobileWeblabClient(
                        attributes,
                        configuration,
                        generateSessionId(accountId),
                        getPreferredMarketplace(),
                        accountId,
                        context
                );
            }

            return mobileWeblabClient;
        }
    }

    String getPreferredMarketplace() {
        // Uses the static mapAccountManager, so getMAPAccountManager must run first, as it does in
        // getOrInitWeblabClient.
        customerAttributeStore = CustomerAttributeStore.getInstance(context);
        return CustomerAttributeStore.getValueOrAttributeDefault(
                customerAttributeStore.peekAttribute(mapAccountManager.getAccount(), "PFM")
        );
    }

    MAPAccountManager getMAPAccountManager() {
        if (mapAccountManager == null) {
            mapAccountManager = new MAPAccountManager(context);
        }
        return mapAccountManager;
    }

    private MobileWeblabClientAttributes createMobileWeblabClientAttributes() {
        // Only the domain follows the build type; the service endpoint is always PROD.
        MobileWeblabDomain domain = isDebugBuild ? MobileWeblabDomain.DEVELOPMENT : MobileWeblabDomain.PROD;
        MobileWeblabClientAttributes attributes = new MobileWeblabClientAttributes(
                ID,
                APP_NAME,
                APP_VERSION,
                MobileWeblabOS.FIRE_OS,
                OS_VERSION,
                domain
        );

        // Registers every constant with its default treatment, so adding a constant is enough to
        // register it.
        for (WeblabDefinition weblab : WeblabDefinition.values()) {
            attributes.addWeblab(weblab.getWeblabName(), weblab.getDefaultWeblabTreatment().name());
        }

        return attributes;
    }

    private static MobileWeblabRuntimeConfiguration createMobileWeblabRuntimeConfiguration(Context ctx) {
        // getDir creates the private directory if it does not exist yet.
        final File workingDir = ctx.getDir(WEBLAB_WORKING_DIR, Context.MODE_PRIVATE);
        final MobileWeblabRuntimeConfiguration config = new MobileWeblabRuntimeConfiguration(
                workingDir.getAbsolutePath());
        config.setEndpoint(MobileWeblabServiceEndpoint.PROD);
        config.setCleanUpAtInitEnabled(true);
        config.setUpdateAtInitEnabled(true);
        return config;
    }

    /**
     * Create a sessionId for the sessionId required by IMobileWeblabClient factory.
     *
     * @param directedId the account id of the device
     * @return a String
     */
    private static String generateSessionId(String directedId) {
        // A null account, an id that is empty after dot removal, or non-base-36 characters throws,
        // and the default id is returned.
        try {
            // Conversion: base 36 alphanumeric -> base 10 string representation
            directedId = directedId.replaceAll("\\.", ""); // Remove '.' character from the string if present
            // Example: "a.b" becomes "ab", which is 10*36+11 = 371.
            String base10String = new BigInteger(directedId, 36).toString(10);

            // only need up to 17 chars for sessionId
            final int MAX_CHARS_COUNT = 17; // up to 17 chars
            // Keeps the rightmost 17 digits when the number is longer.
            final int left = Math.max(0, base10String.length() - MAX_CHARS_COUNT); // 0 or from remaining string right most chars
            base10String = base10String.substring(left);

            final StringBuilder sb = new StringBuilder("00000000000000000");
            // Left-pads with zeros to exactly 17 digits: 371 becomes "00000000000000371".
            sb.replace(Math.max(0, MAX_CHARS_COUNT - base10String.length()), MAX_CHARS_COUNT, base10String);

            // need to return String in the format required
            sb.insert(3, '-');
            // Index 11 counts the first dash, giving the 3-7-7 form "000-0000000-0000371", 19
            // characters like the default.
            sb.insert(11, '-');
            return sb.substring(0, 19);
        } catch (final Exception e) {
            Log.e(TAG, "Error while generating the unique sessionID, using a default one.");
        }
        return WEBLAB_CLIENT_DEFAULT_SESSION_ID;
    }
}
