package app.cache.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Callback interface through which the cache service notifies its clients.

public interface ICacheServiceCallback extends IInterface {
    void onStarted() throws RemoteException;

    void onError(Bundle dataProgress) throws RemoteException;

    void onRetry() throws RemoteException;

    void onDownloadProgress(String cache, String page, int i) throws RemoteException;

    void onSynchronizationProgress(String cache, String page, int i) throws RemoteException;

    void onFinished() throws RemoteException;

    /**
     * Receiving side of the callback protocol, implemented by the client that passes itself to
     * registerCallback. The service reaches it through Proxy.
     */
    abstract class Stub extends Binder implements ICacheServiceCallback {
        /**
         * Has its own descriptor, separate from the service's. Both stub and proxy check this
         * value.
         */
        private static final String DESCRIPTOR = "com.talrerel.osmose.android.ICacheServiceCallback";
        /**
         * Positional codes. The proxy and stub of this interface must share this exact order.
         */
        static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRetry = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDownloadProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onSynchronizationProgress = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 5;

        // Read by the proxy when a transaction is not handled; there is no default implementation.
        public static final int NO_DEFAULT_IMPL;

        static {
            NO_DEFAULT_IMPL = 0;
        }

        public Stub() {
            super();
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * ICacheServiceCallback interface, generating a proxy
         * if needed.
         */
        public static ICacheServiceCallback asInterface(IBinder iBinder) {
            // Null in, null out, so a missing callback stays null instead of being wrapped.
            if (iBinder == null) {
                return null;
            }
            // When the binder is local, the registered object is used directly and no parcels are
            // involved. Otherwise, or when the local object is not of this type, a proxy wraps the
            // binder.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) &&
                        (iInterface instanceof ICacheServiceCallback))
                return (ICacheServiceCallback) iInterface;
            return new ICacheServiceCallback.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle dataProgress;
                    // A leading int flags whether a Bundle follows: 0 means null, nonzero means
                    // Bundle data comes next. The flag must be read before the Bundle.
                    if (0 != data.readInt()) {
                        dataProgress = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        dataProgress = null;
                    }
                    onError(dataProgress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRetry: {
                    data.enforceInterface(DESCRIPTOR);
                    onRetry();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String cache;
                    cache = data.readString();
                    String page = data.readString();
                    // The third argument is read as an int after the two strings, matching the
                    // order the proxy writes them.
                    int size = data.readInt();
                    onDownloadProgress(cache, page, size);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSynchronizationProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String cache = data.readString();
                    String page = data.readString();
                    int size = data.readInt();
                    onSynchronizationProgress(cache, page, size);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used by the service side to call back into a client in another process. Each call is a
         * blocking two-way transaction.
         */
        public static class Proxy implements ICacheServiceCallback {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * CacheService calls this on the object implementing its ICacheServiceCallback
             * to notify it that the download is complete; the client then finishes its download.
             * @throws RemoteException
             */
            @Override
            public void onStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _status;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_onStarted, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * CacheService calls this on the object implementing its ICacheServiceCallback
             * to notify it of the progress being made on loading the cache
             * @param dataProgress bundled data on the progress done
             * @throws RemoteException
             */
            @Override
            public void onError(Bundle dataProgress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _status;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Always writes the 1 presence flag and then the Bundle. A null dataProgress
                    // throws a NullPointerException before any transact, and the parcels are still
                    // recycled.
                    _data.writeInt(1);
                    dataProgress.writeToParcel(_data, 0);
                    _status = mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * CacheService calls this on the object implementing its ICacheServiceCallback
             * to notify it that it has stopped loading the cache.
             * @throws RemoteException
             */
            @Override
            public void onRetry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _status;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_onRetry, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * CacheService calls this on the object implementing its ICacheServiceCallback
             * to notify it that one page was added to the cache
             * @param cache the name of the cache to which the page has been added
             * @param page the name of the page that was added to the cache
             * @param i the count sent along with the page
             * @throws RemoteException
             */
            @Override
            public void onDownloadProgress(String cache, String page, int i)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _status;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here (cache, page, int) is the read order in the stub.
                    // Changing one side alone mixes up the arguments.
                    _data.writeString(cache);
                    _data.writeString(page);
                    _data.writeInt(i);
                    _status = mRemote.transact(TRANSACTION_onDownloadProgress, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * CacheService calls this on the object implementing its ICacheServiceCallback
             * to notify it that one page was removed from the cache
             * @param cache the name of the cache from which the page has been removed
             * @param page the name of the page that was removed from the cache
             * @param i the count sent along with the page
             * @throws RemoteException
             */
            @Override
            public void onSynchronizationProgress(String cache, String page, int i)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _status;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cache);
                    _data.writeString(page);
                    _data.writeInt(i);
                    _status = mRemote.transact(TRANSACTION_onSynchronizationProgress, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * CacheService calls this on the object implementing its ICacheServiceCallback
             * to notify it that cache loading is finished
             * @throws RemoteException
             */
            @Override
            public void onFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _status;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _status = mRemote.transact(TRANSACTION_onFinished, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
