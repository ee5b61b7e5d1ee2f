/*
 * A Binder contract for passing Bundles to the traffic control service. Callers get an
 * IDataTransfer from asInterface: in the same process that is the Stub itself, otherwise a Proxy
 * that writes the interface token and the in Bundle into a Parcel and transacts by code. The
 * service side extends Stub, whose onTransact checks the token, reads the Bundle, calls transfer
 * or transferAsync, and writes a reply that the Proxy reads back in the same order.
 */
package cn.dradaria.trafficcontrol.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Data transfer to the traffic control service, passed across processes.
 */
public interface IDataTransfer extends IInterface {

    /**
     * Sends a request and waits for the answer, which the service writes into out.
     */
    void transfer(Bundle in, Bundle out) throws RemoteException;

    /**
     * Hands data to the service; the service answers nothing.
     */
    void transferAsync(Bundle in) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IDataTransfer {

        /**
         * Both sides must use this exact string; enforceInterface rejects a parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "cn.dradaria.trafficcontrol.interfaces.IDataTransfer";

        /**
         * Transaction codes are positional, so the remote side must number the methods the same
         * way.
         */
        static final int TRANSACTION_transfer = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_transferAsync = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it and
            // same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDataTransfer interface, generating a proxy if needed.
         */
        public static IDataTransfer asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDataTransfer))) {
                return ((IDataTransfer) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query without the token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_transfer: {
                data.enforceInterface(DESCRIPTOR);
                // The stub's class loader is needed to unmarshal Parcelable values inside the
                // Bundle.
                Bundle in = data.readBundle(getClass().getClassLoader());
                // The caller's out Bundle is not sent across. The service fills this new one,
                // which travels back in the reply.
                Bundle out = new Bundle();
                this.transfer(in, out);
                // The out bundle follows the no-exception marker, as the Proxy reads it.
                reply.writeNoException();
                reply.writeBundle(out);
                return true;
            }
            case TRANSACTION_transferAsync: {
                data.enforceInterface(DESCRIPTOR);
                Bundle in = data.readBundle(getClass().getClassLoader());
                this.transferAsync(in);
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDataTransfer {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void transfer(Bundle in, Bundle out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(in);
                    // Flags 0 make the call synchronous, so this thread blocks until the service
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_transfer, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side before the Bundle is read,
                    // in the order the Stub writes them.
                    _reply.readException();
                    Bundle answer = _reply.readBundle(getClass().getClassLoader());
                    // The answer is merged into the caller's out with putAll, so keys already in
                    // out stay unless the answer overwrites them. A null out discards the answer.
                    if (answer != null && out != null) {
                        out.putAll(answer);
                    }
                } finally {
                    // The Parcels come from a pool and go back in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void transferAsync(Bundle in) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBundle(in);
                    // Also sent with flags 0, so the caller still waits for the service to finish,
                    // though no answer is read.
                    mRemote.transact(Stub.TRANSACTION_transferAsync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
