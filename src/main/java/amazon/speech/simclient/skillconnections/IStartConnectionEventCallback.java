/*
 * Carries the result of a start-connection request back to the caller as a single string over
 * Binder. Stub.asInterface returns the local callback object within one process and wraps any
 * other binder in a Proxy. Proxy.onResult writes the interface token and the string and sends them
 * one-way. Stub.onTransact checks the token, reads the string and passes it to onResult.
 */
package amazon.speech.simclient.skillconnections;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStartConnectionEventCallback extends IInterface {
    /**
     * Called to notify the caller of the result from processing the start connection request.
     *
     * @param result {@link amazon.speech.simclient.skillconnections.StartConnectionEventResult}
     */
    void onResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements IStartConnectionEventCallback {
        /**
         * Must match on both sides, since onTransact rejects calls whose token differs.
         */
        private static final String DESCRIPTOR = "amazon.speech.simclient.skillconnections.IStartConnectionEventCallback";

        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets queryLocalInterface hand back this object itself when it is used within one
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStartConnectionEventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A Proxy is used when the binder is remote or its local object is of another type.
            if (iInterface == null || !(iInterface instanceof IStartConnectionEventCallback)) {
                return new Proxy(iBinder);
            }
            return (IStartConnectionEventCallback)iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case Stub.TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Null when the proxy was given a null result, because writeString keeps null.
                    String result = data.readString();
                    onResult(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IStartConnectionEventCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onResult(String result) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(result);
                    // One-way, so the caller does not wait for onResult to run on the other side.
                    this.mRemote.transact(TRANSACTION_onResult, parcel, null, FLAG_ONEWAY);
                } finally {
                    // Recycled even if transact throws.
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
