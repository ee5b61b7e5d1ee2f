/*
 * Defines download callbacks as a Binder interface, so one process can report start, resume,
 * pause, progress, errors and completion to another and ask for a pid. Stub is the receiving side:
 * a subclass implements the callbacks, and onTransact unpacks each incoming call by its
 * transaction code and invokes the matching method. Proxy is the sending side: each method packs
 * its arguments into a Parcel, sends them to the remote binder and waits for the reply.
 * asInterface chooses between the local object and a Proxy. A process-wide default implementation
 * answers calls that the remote side does not handle.
 */
package cn.dradaria.upgrade.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download callbacks passed across processes.
 */
public interface DownloadBinderProxy extends IInterface {

    /**
     * Start download
     *
     */
    void onStartDownload() throws RemoteException;

    /**
     * Resume download
     *
     */
    void onResumeDownload() throws RemoteException;

    /**
     * Download error
     *
     */
    void onDownloadError(int errorCode) throws RemoteException;

    /**
     * Download pause
     *
     */
    void onDownloadPause() throws RemoteException;
    
    /**
     * Download complete
     *
     */
    void onDownloadComplete(String filePath,boolean isprior) throws RemoteException;
    
    /**
     * Download progress
     *
     */
    void onDownloadProgress(int progress) throws RemoteException;

    /**
     * Get downloader calling pid
     *
     */
    int onDownloadCallingPid() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements
            DownloadBinderProxy {

        /**
         * Interface token written by every Proxy call and checked by every Stub handler. Both
         * sides must use the same string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "cn.dradaria.upgrade.service.DownloadBinderProxy";

        /**
         * The transaction codes are FIRST_CALL_TRANSACTION plus 0 through 6, and they must match
         * on both sides. Renumbering one breaks peers built with the old numbers.
         */
        static final int TRANSACTION_onStartDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onResumeDownload = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onDownloadError = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_onDownloadPause = (IBinder.FIRST_CALL_TRANSACTION + 3);
        
        static final int TRANSACTION_onDownloadComplete = (IBinder.FIRST_CALL_TRANSACTION + 4);
        
        static final int TRANSACTION_onDownloadProgress = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_onDownloadCallingPid = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an DownloadBinderProxy interface,
         * generating a proxy if needed.
         */
        public static DownloadBinderProxy asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself is returned, so calls run directly without
            // parceling. Otherwise a Proxy forwards them over the binder.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DownloadBinderProxy))) {
                return ((DownloadBinderProxy) iin);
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
            // Answers the framework's descriptor query with this interface's name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onStartDownload: {
                // Rejects the call unless the parcel starts with this interface's token, as Proxy
                // writes it.
                data.enforceInterface(DESCRIPTOR);
                this.onStartDownload();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onResumeDownload: {
                data.enforceInterface(DESCRIPTOR);
                this.onResumeDownload();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadError: {
                data.enforceInterface(DESCRIPTOR);
                int errorCode = data.readInt();
                this.onDownloadError(errorCode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadPause: {
                data.enforceInterface(DESCRIPTOR);
                this.onDownloadPause();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadComplete: {
                data.enforceInterface(DESCRIPTOR);
                String path = data.readString();
                // Reads the fields in the order Proxy writes them: the path first, then the flag
                // as an int, where any non-zero value means true.
                boolean prior = data.readInt() != 0;
                this.onDownloadComplete(path,prior);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadProgress: {
                data.enforceInterface(DESCRIPTOR);
                int progress = data.readInt();
                this.onDownloadProgress(progress);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadCallingPid: {
                data.enforceInterface(DESCRIPTOR);
                // The result is written after writeNoException because Proxy calls readException
                // before readInt; writing them in the other order would make the reply misread.
                int result = this.onDownloadCallingPid();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            }
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not recognize.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy
         */
        private static class Proxy implements DownloadBinderProxy {

            /**
             * Binder of the remote Stub; every call is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStartDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so this thread blocks until the remote
                    // handler returns. A false status means the remote did not handle the code,
                    // and the call then goes to the default implementation if one is set.
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_onStartDownload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStartDownload();
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool and return to it here on every path,
                    // including the early return and any exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onResumeDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_onResumeDownload, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onResumeDownload();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments follow the interface token, in the order the Stub reads them back.
                    _data.writeInt(errorCode);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_onDownloadError, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDownloadError(errorCode);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_onDownloadPause, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDownloadPause();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadComplete(String path,boolean prior) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // The boolean crosses the binder as 1 or 0 because the Stub reads it back with
                    // readInt.
                    _data.writeInt(((prior) ? (1) : (0)));
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_onDownloadComplete, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDownloadComplete(path,prior);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDownloadProgress(int progress) throws RemoteException{
            	Parcel _data = Parcel.obtain();
            	Parcel _reply = Parcel.obtain();
            	try {
            		_data.writeInterfaceToken(DESCRIPTOR);
    				_data.writeInt(progress);
    				boolean _status = mRemote.transact(
    						Stub.TRANSACTION_onDownloadProgress, _data, _reply, 0);
    				if (!_status && getDefaultImpl() != null) {
    					getDefaultImpl().onDownloadProgress(progress);
    					return;
    				}
    				_reply.readException();
            	} finally {
            		_reply.recycle();
            		_data.recycle();
            	}
            }

            @Override
            public int onDownloadCallingPid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(
                            Stub.TRANSACTION_onDownloadCallingPid, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // When the remote does not handle the call, the pid comes from the default
                        // implementation; a Default instance returns 0.
                        return getDefaultImpl().onDownloadCallingPid();
                    }
                    _reply.readException();
                    // Read after readException, matching the order in which the Stub writes the
                    // reply.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy in the process and set through setDefaultImpl.
             */
            public static DownloadBinderProxy sDefaultImpl;
        }

        /**
         * Can succeed only once per process: after a success, a second call with any argument
         * throws IllegalStateException. Passing null leaves the slot empty and returns false.
         */
        public static boolean setDefaultImpl(DownloadBinderProxy impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the fallback that Proxy uses when a transaction is not handled; it is null until
         * setDefaultImpl succeeds.
         */
        public static DownloadBinderProxy getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Default implementation for IInterface.
     */
    class Default implements DownloadBinderProxy {

        @Override
        public void onStartDownload() throws RemoteException {
        }

        @Override
        public void onResumeDownload() throws RemoteException {
        }

        @Override
        public void onDownloadError(int errorCode) throws RemoteException {
        }

        @Override
        public void onDownloadPause() throws RemoteException {
        }

        @Override
        public void onDownloadComplete(String path, boolean prior) throws RemoteException {
        }

        @Override
        public void onDownloadProgress(int progress) throws RemoteException {
        }

        @Override
        public int onDownloadCallingPid() throws RemoteException {
            // Default does nothing in each callback, reports pid 0, and returns null from asBinder
            // since no binder backs it.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
