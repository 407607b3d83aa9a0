package amazon.speech.simclient.skillconnections;

import amazon.speech.simclient.common.AsyncServiceConnectionManager;
import amazon.speech.simclient.common.BaseClient;
import amazon.speech.simclient.common.HandlerWrapper;
import amazon.speech.simclient.common.ServiceConnectionManager;
import amazon.speech.util.DebugUtil;
import amazon.speech.util.Preconditions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client for starting skill connections/invoking a skill to handle an application-defined event.
 */
public class SkillConnectionsClient extends BaseClient<ISkillConnectionsService> {
    private static final String TAG = DebugUtil.getTag(DebugUtil.Module.SKCN, SkillConnectionsClient.class);

    /**
     * Action used to bind the service for this client.
     */
    static final Intent BIND_INTENT = new Intent("amazon.speech.simclient.skillconnections.BIND");

    private final HandlerWrapper mHandler;

    public SkillConnectionsClient(final Context callerContext, final Handler handler) {
        this(callerContext, new HandlerWrapper(handler), new AsyncServiceConnectionManager());
    }

    /**
     * Package-private so the handler wrapper and connection manager can be supplied directly.
     */
    SkillConnectionsClient(final Context callerContext, final HandlerWrapper handlerWrapper,
            final ServiceConnectionManager serviceConnectionManager) {
        super(ISkillConnectionsService.class, callerContext, BIND_INTENT,
              "amazon.speech.permission.SEND_DATA_TO_ALEXA", serviceConnectionManager);
        // Checked up front because every result, including local errors, is delivered through this
        // handler.
        Preconditions.checkVarNotNull(handlerWrapper, "handlerWrapper");
        mHandler = handlerWrapper;
    }

    /**
     * Invoke an application-defined skill to handling a request to start a connection.
     *
     * This is an asynchronous operation. Map the result to process the event as outlined
     * in the method signature.
     *
     * @param startConnectionRequest Struct containing the application URI, opaque input data
     *                               passed back to the skill on completion, and completion
     *                               conditions
     *
     * @param callback Callback to notify of the result from processing the request
     */
    public void startConnection(StartConnectionRequest startConnectionRequest,
                                StartConnectionEventCallback callback) {
        // A null request throws from toBundle before any call is made. A RemoteException is not
        // rethrown but reported to the callback as INTERNAL_ERROR.
        try {
            getService().
                    startConnection(startConnectionRequest.toBundle(new Bundle()),
                                    createAidlCallback(callback));
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while starting connection", e);
            // Posted through the handler like a service result, so callbacks always run on the
            // handler's thread.
            postResult(callback, StartConnectionEventResult.INTERNAL_ERROR);
        }
    }

    @Override
    protected BaseClientServiceConnection createServiceConnection() {
        return new BaseClientServiceConnection() {
            @Override
            protected ISkillConnectionsService convertIBinderToService(IBinder binder) {
                return ISkillConnectionsService.Stub.asInterface(binder);
            }
        };
    }

    /**
     * Creates the AIDL-implementation callback from the higher level {@link
     * StartConnectionEventCallback} API.
     *
     * @param startConnectionEventCallback Callback to create into an {@link
     * IStartConnectionEventCallback}
     *
     * @return A new IStartConnectionEventCallback that wraps the passed in Callback
     */
    IStartConnectionEventCallback createAidlCallback(
            final StartConnectionEventCallback startConnectionEventCallback) {
        // A null callback is sent as a null binder, leaving the service no way to report back.
        if (startConnectionEventCallback == null) {
            return null;
        }

        // onResult arrives on a binder thread, so the result is reposted to the handler instead of
        // calling the callback directly.
        return new IStartConnectionEventCallback.Stub() {
            @Override
            public void onResult(String resultTypeName) {
                // valueOf throws for a null or unknown name, for example "NOT_A_RESULT". Both
                // cases are caught and map to UNSUPPORTED_RESULT, so the callback still fires.
                StartConnectionEventResult result = StartConnectionEventResult.UNSUPPORTED_RESULT;
                try {
                    result = StartConnectionEventResult.valueOf(resultTypeName);
                } catch (Exception e) {
                    Log.e(TAG, "Exception converting result to enum " + resultTypeName, e);
                }

                postResult(startConnectionEventCallback, result);
            }
        };
    }

    /**
     * Helper method to post a result to the callback on the Handler.
     *
     * @param callback callback to post result to
     * @param result result to post
     */
    private void postResult(final StartConnectionEventCallback callback,
                            final StartConnectionEventResult result) {
        // With no callback the result is dropped without notice.
        if (callback == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
