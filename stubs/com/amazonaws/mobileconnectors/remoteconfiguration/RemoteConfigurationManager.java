package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the remote config service's client. It syncs the JSON configuration of its app id
 * from a folder on this machine, named by the system property {@value #SOURCE_PROPERTY}: the file
 * is the app id, with ':' and '/' as '_', plus ".json". A sync answers modified when the file
 * differs from what this manager last delivered, unmodified when it is the same, and failure when
 * it cannot be read.
 */
public class RemoteConfigurationManager {
    public static final String SOURCE_PROPERTY = "remoteconfiguration.source";

    private static final Map<String, RemoteConfigurationManager> MANAGERS = new ConcurrentHashMap<>();

    private final String appId;
    private final Attributes attributes = new Attributes();
    private String lastDelivered;

    private RemoteConfigurationManager(String appId) {
        this.appId = appId;
    }

    public static Builder forAppId(Context context, String appId) {
        return new Builder(appId);
    }

    public Attributes openAttributes() {
        return attributes;
    }

    public void sync(ConfigurationSyncCallback callback) {
        final String json;
        try {
            json = read();
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        final boolean modified;
        synchronized (this) {
            modified = !json.equals(lastDelivered);
            lastDelivered = json;
        }
        if (modified) {
            callback.onConfigurationModified(new Configuration(json));
        } else {
            callback.onConfigurationUnmodified(new Configuration(json));
        }
    }

    private String read() throws IOException {
        String source = System.getProperty(SOURCE_PROPERTY);
        if (source == null) {
            throw new IOException("No configuration source set in " + SOURCE_PROPERTY);
        }
        File file = new File(source, appId.replaceAll("[:/]", "_") + ".json");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static class Builder {
        private final String appId;

        private Builder(String appId) {
            this.appId = appId;
        }

        /** One manager per app id, kept for the process. */
        public RemoteConfigurationManager createOrGet() {
            return MANAGERS.computeIfAbsent(appId, RemoteConfigurationManager::new);
        }
    }
}
