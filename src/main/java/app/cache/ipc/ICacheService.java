package app.cache.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Interface for clients that connect to the cache service.

public interface ICacheService extends IInterface {
    void addCallback(ICacheServiceCallback cb) throws RemoteException;

    void removeCallback(ICacheServiceCallback cb) throws RemoteException;

    void setCacheName(String cacheName) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isDebug() throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean isRunning() throws RemoteException;

    int getSize() throws RemoteException;

    int getCapacity() throws RemoteException;

    String getStatus() throws RemoteException;

    String getCacheName() throws RemoteException;

    String getVersion() throws RemoteException;

    boolean hasPage(String page) throws RemoteException;

    void setVerbose(boolean isVerbose) throws RemoteException;

    void clearCache() throws RemoteException;

    /**
     * Server half of the binder protocol: subclasses implement the ICacheService methods, and this
     * class decodes incoming transactions into calls on them. Proxy and stub must agree on
     * descriptor, transaction codes and argument order.
     */
    abstract class ICacheServiceStub extends Binder implements ICacheService {
        /**
         * Each transaction carries this token, and every handled case checks it with
         * enforceInterface before reading arguments. Changing it breaks any client built against
         * the old value.
         */
        private static final String DESCRIPTOR = "com.talrerel.osmose.android.ICacheService";
        /**
         * Codes are positional, from FIRST_CALL_TRANSACTION up. Reordering or inserting one shifts
         * every later code, so both ends must be rebuilt together; add new methods at the end.
         */
        static final int TRANSACTION_addCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setCacheName = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isDebug = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getSize = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCapacity = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getCacheName = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_hasPage = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setVerbose = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 14;

        // Read by the proxy when a transaction is not handled; there is no default implementation.
        public static final int NO_DEFAULT_IMPL;

        static {
            NO_DEFAULT_IMPL = 0;
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the
         * same process returns it directly instead of a proxy.
         */
        public ICacheServiceStub() {
            super();
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query. No enforceInterface check is made because
                // the caller is only asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addCallback: {
                    // enforceInterface reads the token the proxy wrote first. A caller using a
                    // different descriptor gets an exception before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    ICacheServiceCallback cb;
                    // A null binder becomes a null callback, which is passed on to addCallback
                    // unchanged. A binder from this process comes back as the local object, not as
                    // a proxy.
                    cb = ICacheServiceCallback.ICacheServiceCallbackStub.asInterface(data.readStrongBinder());
                    addCallback(cb);
                    // writeNoException must come before any result value, because the proxy calls
                    // readException before reading the result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ICacheServiceCallback cb;
                    cb = ICacheServiceCallback.ICacheServiceCallbackStub.asInterface(data.readStrongBinder());
                    removeCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCacheName: {
                    data.enforceInterface(DESCRIPTOR);
                    String text = data.readString();
                    setCacheName(text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isEnabled();
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true, 0 for false. The proxy treats any
                    // nonzero value as true.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isDebug: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDebug();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isReady();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isRunning();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCapacity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getCapacity();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getStatus();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCacheName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getCacheName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_hasPage: {
                    data.enforceInterface(DESCRIPTOR);
                    String page = data.readString();
                    boolean _result = hasPage(page);
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setVerbose: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is taken as true, which matches the 1 or 0 that the proxy's
                    // setVerbose writes.
                    boolean flag = (0 != data.readInt());
                    setVerbose(flag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearCache: {
                    data.enforceInterface(DESCRIPTOR);
                    clearCache();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        // ICacheServiceProxy class for ICacheService defines the protocol to be used by callers for sending messages to the
        // service
        public static class ICacheServiceProxy implements ICacheService {
            public IBinder mRemote;

            public ICacheServiceProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Adds a callback of @ICacheServiceCallback@
             * @param cb the @ICacheServiceCallback@
             * @throws RemoteException
             */
            @Override
            public void addCallback(ICacheServiceCallback cb) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, on success and on
                // exception alike. They must not be used after the method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the stub decodes it back to
                    // null.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // Flags 0 makes the call two-way, so the reply parcel is filled before
                    // transact returns.
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_addCallback, _data, _reply, 0);
                    // A false status means the remote did not handle the code. There is no default
                    // implementation to fall back on, so this branch does nothing, and
                    // readException still runs on whatever the reply holds.
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    // Rethrows here any exception the service reported through the reply header. A
                    // success header lets execution go on to read the result.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Removes a callback of @ICacheServiceCallback@ on the service
             * @param cb the @ICacheServiceCallback@ to be removed
             * @throws RemoteException
             */
            @Override
            public void removeCallback(ICacheServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_removeCallback, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sets the name of the cache to be used
             * @param cacheName the name of the cache
             * @throws RemoteException
             */
            @Override
            public void setCacheName(String cacheName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(cacheName);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_setCacheName, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Tells whether the caching is enabled
             * @return true if the caching is enabled
             * @throws RemoteException
             */
            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_isEnabled, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // Reading the result must follow readException, because the reply header comes
                    // first.
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Tells whether the caching service is in debug mode
             * @return true if in debug mode
             * @throws RemoteException
             */
            @Override
            public boolean isDebug() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_isDebug, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Tells whether the caching service is ready or not
             * @return true if the service is ready
             * @throws RemoteException
             */
            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_isReady, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_isRunning, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the size of the cache
             * @return the size of the cache
             * @throws RemoteException
             */
            @Override
            public int getSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(ICacheServiceStub.TRANSACTION_getSize, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the capacity of the cache
             * @return the capacity of the cache
             * @throws RemoteException
             */
            @Override
            public int getCapacity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This method and the ones below use the inherited TRANSACTION_ constants
                    // without qualification. They are the same values as
                    // ICacheServiceStub.TRANSACTION_*.
                    boolean _status = mRemote.transact(TRANSACTION_getCapacity, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the status of the service wrapped in a string
             * @return the status of the service
             * @throws RemoteException
             */
            @Override
            public String getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the name of the cache
             * @return the name of the cache
             * @throws RemoteException
             */
            @Override
            public String getCacheName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getCacheName, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the version of the cache
             * @return the version of the cache
             * @throws RemoteException
             */
            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Tells whether the cache contains a page
             * @param page the page to look for
             * @return true if the cache contains the page
             * @throws RemoteException
             */
            @Override
            public boolean hasPage(String page) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The page string is written after the interface token, because the stub reads
                    // the token first and the string second.
                    _data.writeString(page);
                    boolean _status = mRemote.transact(TRANSACTION_hasPage, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sets the verbose mode of the cache service
             * @param isVerbose enables or disables the verbose mode
             * @throws RemoteException
             */
            @Override
            public void setVerbose(boolean isVerbose) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is written as 1 and false as 0. The stub takes any nonzero value as
                    // true.
                    _data.writeInt((isVerbose ? 1 : 0));
                    boolean _status = mRemote.transact(TRANSACTION_setVerbose, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /** Empties the cache */
            @Override
            public void clearCache() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // No arguments follow the token. The stub reads only the token for clearCache.
                    _data.writeInterfaceToken(DESCRIPTOR);

                    boolean _status = mRemote.transact(TRANSACTION_clearCache, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = ICacheServiceStub.NO_DEFAULT_IMPL;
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
