package com.amazon.aiondec;

import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.common.AlexaDevice;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.aiondec.api.AIOnDeCServiceInterface;
import com.amazon.aiondec.api.IMessageListener;
import com.amazon.aiondec.service.AIOnDeC3PService;
import com.amazon.iadscore.config.model.AuthConfig;
import com.amazon.iadscore.config.model.RuntimeConfig;
import com.google.common.io.BaseEncoding;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the device around the app provides in tests: client apps with their own signing
 * certificate, the Aria package, synced configs, and the device's Alexa state.
 */
public final class Fixtures {
    public static final String CLIENT_PACKAGE = "com.example.client";
    public static final int CLIENT_UID = 10123;
    public static final String OTHER_PACKAGE = "com.example.other";
    public static final int OTHER_UID = 10124;
    public static final String APL = "Alexa.Presentation.APL";

    /** A self-signed certificate that the client apps are signed with. */
    private static final byte[] CLIENT_CERTIFICATE = Base64.getDecoder().decode(
            "MIIBejCCAR+gAwIBAgIUY4OCsfCnKMzOCx9wVYpjOXWDfr0wCgYIKoZIzj0EAwIwETEPMA0GA1UEAwwGY2xpZW50MCAXDTI2"
            + "MTIxNzA4MzIzOVoYDzIxMjYxMTIzMDgzMjM5WjARMQ8wDQYDVQQDDAZjbGllbnQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNC"
            + "AATUOq5/dXantS0gQOWb4XtILDZ7DxneGuhMksxJJ4RmC4ER4s9gDgIZNascuH1+PEgdF8MIBtEDMX0lWyURIhYbo1MwUTAd"
            + "BgNVHQ4EFgQU7o5giDMbznH5T4++XtZCmwrmg2cwHwYDVR0jBBgwFoAU7o5giDMbznH5T4++XtZCmwrmg2cwDwYDVR0TAQH/"
            + "BAUwAwEB/zAKBggqhkjOPQQDAgNJADBGAiEA/7wbLHxF4W1x5567YjjVoj6Jv/idvMCA/j9/XeZdBKcCIQCwzhAWF0dSiZkd"
            + "A+xBDlT8eHhCR+zl7BQeEv+WVl8ptA==");

    private Fixtures() {
    }

    /** Installs both client apps and allowlists the first one's certificate in the synced AuthConfig. */
    public static void installClients(IAdsServiceApplication app) throws Exception {
        for (String packageName : List.of(CLIENT_PACKAGE, OTHER_PACKAGE)) {
            int uid = packageName.equals(CLIENT_PACKAGE) ? CLIENT_UID : OTHER_UID;
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageName;
            packageInfo.applicationInfo.uid = uid;
            packageInfo.signatures = new Signature[] {new Signature(CLIENT_CERTIFICATE)};
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
            shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        }
        String fingerprint = BaseEncoding.base16().lowerCase()
                .encode(MessageDigest.getInstance("SHA-256").digest(CLIENT_CERTIFICATE));
        app.getArcusConfigRegistry().getStorage(AuthConfig.class).saveConfig(
                "{\"allowedSignatures\":{\"" + CLIENT_PACKAGE + "\":[\"" + fingerprint + "\"]}}");
        ShadowBinder.setCallingUid(CLIENT_UID);
    }

    /**
     * Binds the message service as another process would: through the binder's Proxy and
     * transactions, not the in-process object.
     */
    public static AIOnDeCServiceInterface bind(IAdsServiceApplication app) {
        Intent intent = new Intent(app, AIOnDeC3PService.class);
        IBinder binder = Robolectric.buildService(AIOnDeC3PService.class, intent).create().get().onBind(intent);
        return AIOnDeCServiceInterface.Stub.asInterface(remote(binder));
    }

    /** A binder of another process: it has no local interface, so callers go through a Proxy. */
    public static IBinder remote(IBinder binder) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    /** A client's listener; it keeps every message it hears. */
    public static class Listener extends IMessageListener.Stub {
        public final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        /** As a remote client registers it. */
        public IMessageListener remote() {
            return IMessageListener.Stub.asInterface(Fixtures.remote(this));
        }
    }

    /** Installs Aria declaring the given manifest metadata flags. */
    public static void installAria(IAdsServiceApplication app, String... flags) {
        PackageInfo aria = new PackageInfo();
        aria.packageName = "com.amazon.aria";
        aria.applicationInfo = new ApplicationInfo();
        aria.applicationInfo.packageName = aria.packageName;
        aria.applicationInfo.metaData = new Bundle();
        for (String flag : flags) {
            aria.applicationInfo.metaData.putBoolean(flag, true);
        }
        shadowOf(app.getPackageManager()).installPackage(aria);
    }

    public static void saveRuntimeConfig(IAdsServiceApplication app, String json) {
        app.getArcusConfigRegistry().getStorage(RuntimeConfig.class).saveConfig(json);
    }

    /**
     * Every condition for interactive ads: Aria with all its flags, a runtime config that enables
     * the feature for APL 1.6 with warmup, and a connected device on APL 1.6.
     */
    public static void enableInteractiveAds(StartedApp started) throws Exception {
        installAria(started.get(), "com.amazon.aria.overlays.swim.supported",
                "com.amazon.aria.overlays.notifications.supported", "com.amazon.aria.localRendering.supported");
        saveRuntimeConfig(started.get(),
                "{\"featureEnabled\":true,\"supportedAPLVersions\":[\"1.6\"],\"ariaWarmupEnabled\":true}");
        AlexaDevice.setInterfaceVersion(APL, "1.6");
        AlexaDevice.setSetting("connected", "true");
        started.drain();
    }
}
