package amazon.speech.simclient.common;

import android.os.Handler;

/**
 * STAND-IN for the device SDK's wrapper of the handler that client results are posted to.
 */
public class HandlerWrapper {
    private final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
