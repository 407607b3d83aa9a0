/*
 * Defines the Binder contract of the message service. A Stub that the service extends turns each
 * transaction code into a call of sendMessage, registerMessageListener or removeMessageListener. A
 * Proxy, which asInterface returns for another process's binder, packs the same calls into
 * parcels. Each parcel starts with the DESCRIPTOR token, which onTransact checks before it reads
 * any argument, so the arguments the Proxy writes must match, in order, what the Stub reads. Calls
 * wait for a reply, and the Stub's writeNoException is read back by the Proxy's readException. The
 * listener crosses as a strong binder and is wrapped again on the service side.
 */
package com.amazon.aiondec.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Contract of the message service that client apps bind to. Messages travel as JSON in both
 * directions; replies reach the registered {@link IMessageListener}.
 */
public interface AIOnDeCServiceInterface extends IInterface {
    /**
     * Handles one JSON message from the client.
     */
    void sendMessage(String msg) throws RemoteException;

    /**
     * Registers the listener that receives the service's messages, replacing any earlier one.
     */
    void registerMessageListener(IMessageListener listener) throws RemoteException;

    /**
     * Removes the registered listener.
     */
    void removeMessageListener() throws RemoteException;

    /**
     * Service-side Binder stub. Both ends must use the same DESCRIPTOR, or enforceInterface
     * rejects the call.
     */
    abstract class Stub extends Binder implements AIOnDeCServiceInterface {
        private static final String DESCRIPTOR = "com.amazon.aiondec.api.AIOnDeCServiceInterface";

        /**
         * The three codes run consecutively from FIRST_CALL_TRANSACTION. Both Stub and Proxy use
         * them, so a code changed on one side only makes the Stub run the wrong method or fall to
         * default.
         */
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerMessageListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeMessageListener = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return this object, which
            // is how asInterface skips the Proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The object itself when in-process, a Proxy otherwise, and null for a null binder.
         */
        public static AIOnDeCServiceInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so its calls go through a
            // Proxy that transacts.
            if (iInterface == null || !(iInterface instanceof AIOnDeCServiceInterface)) {
                return new Proxy(iBinder);
            }
            return (AIOnDeCServiceInterface) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers with the descriptor alone; no interface token is checked for this code.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    // The token written by request() comes first in the parcel, so
                    // enforceInterface must read it before the argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    sendMessage(data.readString());
                    // Marks the reply as carrying no exception, so the Proxy's readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMessageListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener through asInterface, matching the
                    // Proxy writing null for a null listener.
                    registerMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMessageListener: {
                    data.enforceInterface(DESCRIPTOR);
                    removeMessageListener();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AIOnDeCServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void sendMessage(String msg) throws RemoteException {
                Parcel data = request();
                data.writeString(msg);
                call(TRANSACTION_sendMessage, data);
            }

            @Override
            public void registerMessageListener(IMessageListener listener) throws RemoteException {
                Parcel data = request();
                // A null listener crosses as a null binder instead of failing on asBinder.
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                call(TRANSACTION_registerMessageListener, data);
            }

            @Override
            public void removeMessageListener() throws RemoteException {
                // This transaction carries only the interface token, with no arguments.
                call(TRANSACTION_removeMessageListener, request());
            }

            /**
             * Starts every transaction's parcel with the token; the caller writes its arguments
             * after it, and call() recycles the parcel.
             */
            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Waits for the reply and rethrows an exception the service wrote into it. Both
             * parcels are recycled even when transact throws.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a blocking two-way call, unlike the one-way onMessage of
                    // IMessageListener.
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
