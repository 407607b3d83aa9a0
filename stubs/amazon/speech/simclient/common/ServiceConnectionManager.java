package amazon.speech.simclient.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * STAND-IN for the device SDK's connection manager: how a client binds its service.
 */
public interface ServiceConnectionManager {
    /** @return whether the bind was started; the connection is told when it is made */
    boolean bind(Context context, Intent intent, ServiceConnection connection);

    void unbind(Context context, ServiceConnection connection);
}
