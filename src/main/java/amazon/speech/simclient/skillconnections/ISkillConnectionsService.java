/*
 * Defines the Binder contract for asking a service to start a skill connection, with a Stub side
 * that unpacks incoming transactions and a Proxy side that packs calls into a Parcel. A caller
 * gets an instance through Stub.asInterface, which returns the service object directly within one
 * process and wraps any other binder in a Proxy. The Proxy writes the interface token, a presence
 * flag with the Bundle, and then the callback binder, and sends them one-way. onTransact must read
 * these back in that exact order. Results come back through the callback binder, not through a
 * reply parcel.
 */
package amazon.speech.simclient.skillconnections;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contract for interaction with skill connections
 */
public interface ISkillConnectionsService extends IInterface {
    /**
     * Invoke a skill to handle an event, optionally sending raw data back to the skill on
     * completion.
     *
     * @param startConnectionRequest Struct containing the application URI, opaque input data
     * passed back to the skill, and completion conditions
     *
     * @param callback Callback to notify of the result from processing the request
     *
     * @throws RemoteException
     */
    void startConnection(Bundle startConnectionRequest,
                         IStartConnectionEventCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISkillConnectionsService {
        /**
         * Token written by the Proxy and checked by onTransact; both sides must use the same
         * string or the call is rejected.
         */
        private static final String DESCRIPTOR = "amazon.speech.simclient.skillconnections.ISkillConnectionsService";

        static final int TRANSACTION_startConnection = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object itself when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISkillConnectionsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A Proxy is used when the binder lives in another process or its local object is of
            // another type.
            if (iInterface == null || !(iInterface instanceof ISkillConnectionsService)) {
                return new Proxy(iBinder);
            }
            return (ISkillConnectionsService)iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startConnection: {
                    // Throws SecurityException when the incoming token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle startConnectionRequest;
                    // A 0 flag stands for a null Bundle, and any other value means a Bundle
                    // follows, as Proxy.startConnection writes it.
                    if (data.readInt() != 0) {
                        startConnectionRequest = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        startConnectionRequest = null;
                    }
                    // Read after the Bundle because the Proxy writes the callback binder last; a
                    // null binder gives a null callback.
                    IBinder iBinder = data.readStrongBinder();
                    IStartConnectionEventCallback callback = IStartConnectionEventCallback.Stub.asInterface(iBinder);
                    // Nothing is written to reply, since the call is sent one-way.
                    startConnection(startConnectionRequest, callback);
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

        private static class Proxy implements ISkillConnectionsService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void startConnection(Bundle bundle, IStartConnectionEventCallback callback)
                    throws RemoteException {
                IBinder callbackBinder;
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (bundle == null) {
                        parcel.writeInt(0);
                    } else {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    }
                    if (callback == null) {
                        callbackBinder = null;
                    } else {
                        callbackBinder = callback.asBinder();
                    }
                    parcel.writeStrongBinder(callbackBinder);
                    // FLAG_ONEWAY lets transact return without waiting for the service, so no
                    // reply parcel is passed.
                    this.mRemote.transact(TRANSACTION_startConnection, parcel, null, FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool even when transact throws.
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
