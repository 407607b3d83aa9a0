package com.amazon.alexa.android.extension.discovery;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the APL runtime's extension SDK base service. The runtime binds it and calls the
 * callbacks below; what the extension broadcasts to its connected clients is kept in order.
 */
public abstract class AbstractExtensionService extends Service {
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();

    /** The extension's URI. */
    public abstract String getName();

    public abstract void onMessage(ExtensionMultiplexService.ConnectionID connectionID, int clientID, String message);

    public abstract void onFocusLost(ExtensionMultiplexService.ConnectionID connectionID, int clientID);

    public abstract void onFocusGained(ExtensionMultiplexService.ConnectionID connectionID, int clientID);

    public abstract void onPause(ExtensionMultiplexService.ConnectionID connectionID, int clientID);

    public abstract void onResume(ExtensionMultiplexService.ConnectionID connectionID, int clientID);

    public abstract void onExit(ExtensionMultiplexService.ConnectionID connectionID, int clientID);

    /** Sends the message to every connected client. */
    protected void sendBroadcast(String message) {
        broadcasts.add(message);
    }

    public List<String> getBroadcasts() {
        return new ArrayList<>(broadcasts);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
