/*
 * Plays the device's skill-connections service. install gives the shadow package manager a
 * ServiceInfo carrying the service's permission and a BIND_ACTION intent filter. It then has the
 * shadow application return this Stub when that intent is bound. startConnection keeps every
 * request Bundle, then either answers with its one fixed result name or throws.
 */
package com.amazon.aiondec;

import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.skillconnections.ISkillConnectionsService;
import amazon.speech.simclient.skillconnections.IStartConnectionEventCallback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's skill-connections service as the device provides it: installed for the bind
 * action, guarded by its permission, answering every request with one result name.
 */
public class SkillConnectionsDevice extends ISkillConnectionsService.Stub {
    public static final String BIND_ACTION = "amazon.speech.simclient.skillconnections.BIND";

    /**
     * A copy-on-write list lets the test read the requests while binder calls add to them.
     */
    public final List<Bundle> requests = new CopyOnWriteArrayList<>();
    private final String result;

    private SkillConnectionsDevice(String result) {
        this.result = result;
    }

    /** @param result the name answered, or null to fail each request with a RemoteException */
    public static SkillConnectionsDevice install(IAdsServiceApplication app, String result) {
        SkillConnectionsDevice device = new SkillConnectionsDevice(result);
        ComponentName component = new ComponentName("com.amazon.alexa.device", "com.amazon.alexa.device.SkillConnections");
        ServiceInfo info = new ServiceInfo();
        info.packageName = component.getPackageName();
        info.name = component.getClassName();
        // The permission recorded on the service, which Android requires a client to hold in order
        // to bind it.
        info.permission = "amazon.speech.permission.SEND_DATA_TO_ALEXA";
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(BIND_ACTION));
        // The intent names the component explicitly, so binding it resolves to this device object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setComponent(component), component, device);
        return device;
    }

    @Override
    public void startConnection(Bundle request, IStartConnectionEventCallback callback) throws RemoteException {
        // Recorded before the null check, so failed requests are kept as well.
        requests.add(request);
        if (result == null) {
            // A null result turns every request into a RemoteException, which the client reports
            // as INTERNAL_ERROR.
            throw new RemoteException("device service failed");
        }
        callback.onResult(result);
    }
}
