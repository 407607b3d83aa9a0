package amazon.speech.simclient.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device SDK's base of the clients that bind one of the device's services. It
 * binds the installed service that answers the bind intent and is guarded by the given
 * permission. Calls made before the connection arrives are held and made once it does.
 *
 * @param <T> the service's binder interface
 */
public abstract class BaseClient<T extends IInterface> {
    private static final String TAG = "BaseClient";

    private final Class<T> serviceClass;
    private final Context context;
    private final ServiceConnectionManager serviceConnectionManager;
    private final BaseClientServiceConnection connection;
    private final List<Runnable> heldCalls = new ArrayList<>();
    private final boolean bound;
    private T service;

    protected BaseClient(Class<T> serviceClass, Context context, Intent bindIntent, String permission,
                         ServiceConnectionManager serviceConnectionManager) {
        this.serviceClass = serviceClass;
        this.context = context;
        this.serviceConnectionManager = serviceConnectionManager;
        this.connection = createServiceConnection();
        Intent intent = resolve(bindIntent, permission);
        this.bound = intent != null && serviceConnectionManager.bind(context, intent, connection);
        if (!bound) {
            Log.e(TAG, "No service to bind for " + bindIntent.getAction());
        }
    }

    private Intent resolve(Intent bindIntent, String permission) {
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(bindIntent, 0)) {
            ServiceInfo serviceInfo = info.serviceInfo;
            if (permission.equals(serviceInfo.permission)) {
                return new Intent(bindIntent).setComponent(
                        new ComponentName(serviceInfo.packageName, serviceInfo.name));
            }
        }
        return null;
    }

    /**
     * The connected service, or while the connection is on its way, a stand-in for it that holds
     * each call until the connection arrives.
     */
    @SuppressWarnings("unchecked")
    protected synchronized T getService() throws RemoteException {
        if (service != null) {
            return service;
        }
        if (!bound) {
            throw new RemoteException("Service not available");
        }
        return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class<?>[] {serviceClass},
                (proxy, method, args) -> {
                    holdCall(() -> {
                        try {
                            method.invoke(service, args);
                        } catch (ReflectiveOperationException e) {
                            Log.e(TAG, "Held call failed: " + method.getName(), e);
                        }
                    });
                    return null;
                });
    }

    /** Runs the call at once when the connection arrived after the stand-in was handed out. */
    private synchronized void holdCall(Runnable call) {
        if (service != null) {
            call.run();
        } else {
            heldCalls.add(call);
        }
    }

    private synchronized void onConnected(T connectedService) {
        service = connectedService;
        for (Runnable call : heldCalls) {
            call.run();
        }
        heldCalls.clear();
    }

    public void teardown() {
        if (bound) {
            serviceConnectionManager.unbind(context, connection);
        }
    }

    protected abstract BaseClientServiceConnection createServiceConnection();

    protected abstract class BaseClientServiceConnection implements ServiceConnection {
        protected abstract T convertIBinderToService(IBinder binder);

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            onConnected(convertIBinderToService(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (BaseClient.this) {
                service = null;
            }
        }
    }
}
