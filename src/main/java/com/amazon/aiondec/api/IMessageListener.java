package com.amazon.aiondec.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side callback that receives the JSON messages the service sends back.
 */
public interface IMessageListener extends IInterface {
    /**
     * Called with one JSON message from the service.
     *
     * @param message the message as JSON
     */
    void onMessage(String message) throws RemoteException;

    /**
     * Stub implemented by the client. The service holds it as a Proxy and calls onMessage across
     * processes.
     */
    abstract class Stub extends Binder implements IMessageListener {
        private static final String DESCRIPTOR = "com.amazon.aiondec.api.IMessageListener";

        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when in-process, a Proxy otherwise, and null for a null binder.
         */
        public static IMessageListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IMessageListener)) {
                return new Proxy(iBinder);
            }
            return (IMessageListener) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessage: {
                    // One string, matching the single writeString in Proxy.onMessage.
                    data.enforceInterface(DESCRIPTOR);
                    onMessage(data.readString());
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

        private static class Proxy implements IMessageListener {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(message);
                    // One-way, so the service does not block while the client handles the message.
                    this.mRemote.transact(TRANSACTION_onMessage, parcel, null, FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
