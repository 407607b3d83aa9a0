package amazon.speech.simclient.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * STAND-IN for the device SDK's connection manager that binds through Android, which connects
 * asynchronously on the main thread.
 */
public class AsyncServiceConnectionManager implements ServiceConnectionManager {
    @Override
    public boolean bind(Context context, Intent intent, ServiceConnection connection) {
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }
}
