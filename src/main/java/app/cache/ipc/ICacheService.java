/*
 * Carries calls from clients to a cache download service across a binder, with each interface
 * method mapped to a fixed transaction code. On the client side, Proxy writes the interface token
 * and the arguments into a pooled Parcel, sends it with a blocking transact on the remote binder,
 * then reads the exception header and any result from the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the order they were written, calls the
 * abstract method that a subclass implements, and writes the header and result back. Callback
 * objects travel as binders and are turned back into ICacheServiceCallback objects by that
 * interface's Stub.asInterface. Both sides must agree on the descriptor, the codes, and the order
 * and types of every field.
 */
package app.cache.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Interface for clients that connect to the cache service.

public interface ICacheService extends IInterface {
    /**
     * The callback is sent as its binder, so the service gets a handle through which it can call
     * back into the client's process.
     */
    void registerCallback(ICacheServiceCallback cb) throws RemoteException;

    void unregisterCallback(ICacheServiceCallback cb) throws RemoteException;

    /**
     * The mode name travels as a Parcel string, so a null name arrives at the service as null.
     */
    void startDownload(String cacheName) throws RemoteException;

    boolean isDownloading() throws RemoteException;

    boolean isLoggingOut() throws RemoteException;

    boolean isUsingServiceProgress() throws RemoteException;

    boolean canAutoRetry() throws RemoteException;

    int getServiceProgress() throws RemoteException;

    int getLastDownloadQuantity() throws RemoteException;

    String getStatusTitle() throws RemoteException;

    String getCurrentDownloadMode() throws RemoteException;

    String getLastDownloadText() throws RemoteException;

    /**
     * The page name is sent as a string and the answer comes back as an int holding 1 or 0.
     */
    boolean needsDownload(String page) throws RemoteException;

    /**
     * The flag is carried as an int, 1 for true and 0 for false.
     */
    void pause(boolean isVerbose) throws RemoteException;

    /**
     * Takes no arguments and returns nothing, but the caller still blocks until the service has
     * run logout and replied.
     */
    void logout() throws RemoteException;

    abstract class Stub extends Binder implements ICacheService {
        /**
         * Proxy writes this as the interface token of every call, and onTransact checks it with
         * enforceInterface, so the two strings must match exactly. It is also the answer to
         * INTERFACE_TRANSACTION and the key passed to attachInterface.
         */
        private static final String DESCRIPTOR = "com.talrerel.osmose.android.ICacheService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION, the first code free for application
         * calls: registerCallback is that value and logout is that value plus 14. Reordering or
         * inserting entries changes the numbers, so a peer built with the old numbering would
         * reach the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isDownloading = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isLoggingOut = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isUsingServiceProgress = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_canAutoRetry = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getServiceProgress = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getLastDownloadQuantity = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getStatusTitle = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getCurrentDownloadMode = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getLastDownloadText = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_needsDownload = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 14;

        // Read by the proxy when a transaction is not handled; there is no default implementation.
        public static final int NO_DEFAULT_IMPL;

        static {
            // Because the value is assigned in a static initializer rather than at the
            // declaration, the field is not a compile-time constant and is not inlined into the
            // code that reads it.
            NO_DEFAULT_IMPL = 0;
        }

        public Stub() {
            super();
            // Registers this object under DESCRIPTOR, so queryLocalInterface(DESCRIPTOR) on this
            // binder returns it and a caller in the same process can call it directly without
            // parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself, whereas Proxy returns the
            // remote handle it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Calls from other processes arrive here on binder threads, so the abstract methods a
            // subclass implements may run concurrently with each other and with the service's own
            // threads.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This system code lets a peer ask which interface the binder implements, so
                    // it is answered before any token check and nothing is read from data.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // Reads the token the proxy wrote first and throws SecurityException when it
                    // is not DESCRIPTOR, which is why every case does this before reading its
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    ICacheServiceCallback cb;
                    // A null binder becomes a null callback, which is passed on to registerCallback
                    // unchanged. A binder from this process comes back as the local object, not as
                    // a proxy.
                    cb = ICacheServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(cb);
                    // The no-exception header goes first in the reply because Proxy reads it with
                    // readException before any result; if registerCallback throws, this line is
                    // skipped.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ICacheServiceCallback cb;
                    cb = ICacheServiceCallback.Stub.asInterface(data.readStrongBinder());
                    // Same decoding as registration: a null binder gives a null callback, and a
                    // binder from this process gives back the local object.
                    unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read from the position where the proxy's startDownload wrote it; a null
                    // string written there reads back as null.
                    String text = data.readString();
                    startDownload(text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDownloading: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDownloading();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 or 0, and the proxy decodes them with 0 !=
                    // readInt, so any nonzero value would read as true.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isLoggingOut: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isLoggingOut();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_isUsingServiceProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isUsingServiceProgress();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_canAutoRetry: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = canAutoRetry();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getServiceProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getServiceProgress();
                    reply.writeNoException();
                    // The int is written unchanged after the header; for example, a progress of
                    // 450 is read back by the proxy as 450.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLastDownloadQuantity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getLastDownloadQuantity();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getStatusTitle: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getStatusTitle();
                    reply.writeNoException();
                    // writeString accepts null, so a null status title reaches the client as null
                    // rather than failing.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCurrentDownloadMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getCurrentDownloadMode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getLastDownloadText: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getLastDownloadText();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_needsDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    // The page name is the only argument and is read right after the token,
                    // matching the proxy, which writes it right after the token.
                    String page = data.readString();
                    boolean _result = needsDownload(page);
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is taken as true, which matches the 1 or 0 that the proxy's
                    // pause writes.
                    boolean flag = (0 != data.readInt());
                    pause(flag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logout: {
                    // Only the token is checked, because logout takes no arguments.
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which serves the system codes it
            // knows and returns false for the rest; the proxy then gets false from transact.
            return super.onTransact(code, data, reply, flags);
        }

        // Proxy class for ICacheService defines the protocol to be used by callers for sending messages to the
        // service
        public static class Proxy implements ICacheService {
            /**
             * Every call is sent through this binder, as handed to the constructor; asBinder
             * returns it so the proxy itself can be written into a Parcel.
             */
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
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
            public void registerCallback(ICacheServiceCallback cb) throws RemoteException {
                // Both parcels come from the Parcel pool and go back to it through recycle in the
                // finally block, even when transact or readException throws; neither may be used
                // after recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which the stub turns back into
                    // a null callback.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // Flags 0 makes the call synchronous: transact blocks until the stub's
                    // onTransact has returned and filled _reply. A false result means the remote
                    // side did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    // Rethrows an exception the service wrote into the reply, or consumes the
                    // no-exception header; it must run before any result is read.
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
            public void unregisterCallback(ICacheServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the callback exactly as registerCallback does; only the transaction
                    // code differs.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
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
             * Starts the download in the given mode
             * @param cacheName the name of the download mode
             * @throws RemoteException
             */
            @Override
            public void startDownload(String cacheName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode name follows the token, where the stub's readString expects it.
                    _data.writeString(cacheName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startDownload, _data, _reply, 0);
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
             * Tells whether the service is downloading
             * @return true while a download runs
             * @throws RemoteException
             */
            @Override
            public boolean isDownloading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isDownloading, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // Reverses the stub's 1 or 0 encoding, and the int is read only after
                    // readException has consumed the header.
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Tells whether the service is logging out
             * @return true while the logout runs
             * @throws RemoteException
             */
            @Override
            public boolean isLoggingOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isLoggingOut, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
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
             * Tells whether the progress shown is the service's synchronization progress
             * @return true while the data is being synchronized
             * @throws RemoteException
             */
            @Override
            public boolean isUsingServiceProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isUsingServiceProgress, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // Decoded the same way as isDownloading, so the caller gets whatever boolean
                    // the service's isUsingServiceProgress returned.
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean canAutoRetry() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_canAutoRetry, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // Like the other boolean queries, the reply holds one int after the header,
                    // and any nonzero value gives true.
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the service progress
             * @return the progress, in tenths of a percent
             * @throws RemoteException
             */
            @Override
            public int getServiceProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getServiceProgress, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // The int is passed through unchanged from the service's getServiceProgress.
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the last download progress
             * @return the last progress notified
             * @throws RemoteException
             */
            @Override
            public int getLastDownloadQuantity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This method and the ones below use the inherited TRANSACTION_ constants
                    // without qualification. They are the same values as
                    // Stub.TRANSACTION_*.
                    boolean _status = mRemote.transact(TRANSACTION_getLastDownloadQuantity, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // Returned as is, with no range check or scaling applied on this side.
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the status title of the service
             * @return the status title
             * @throws RemoteException
             */
            @Override
            public String getStatusTitle() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getStatusTitle, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // May be null when the service returned null, because readString gives back
                    // null for a null string written by writeString.
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the current download mode
             * @return the mode name, empty when none
             * @throws RemoteException
             */
            @Override
            public String getCurrentDownloadMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getCurrentDownloadMode, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // The string is returned exactly as the service's getCurrentDownloadMode
                    // produced it, including null.
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Gets the text of the last download progress
             * @return the progress text
             * @throws RemoteException
             */
            @Override
            public String getLastDownloadText() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    String _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getLastDownloadText, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // Read after the header, like every string result in this proxy.
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Tells whether the download in a mode still has data to fetch
             * @param page the name of the download mode
             * @return true if a download is needed
             * @throws RemoteException
             */
            @Override
            public boolean needsDownload(String page) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result;
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token and before transact, as the only argument of this
                    // call.
                    _data.writeString(page);
                    boolean _status = mRemote.transact(TRANSACTION_needsDownload, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                    // True when the service's needsDownload returned true for that page name.
                    _result = 0 != _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Stops the download
             * @param isVerbose whether the clients are told of the stop
             * @throws RemoteException
             */
            @Override
            public void pause(boolean isVerbose) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // True is sent as 1 and false as 0, and the stub treats any nonzero value as
                    // true.
                    _data.writeInt((isVerbose ? 1 : 0));
                    boolean _status = mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /** Logs out: clears the catalogue data and the user */
            @Override
            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // No arguments follow the token. The stub reads only the token for logout.
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Blocks until the service's logout method has returned, so a normal return
                    // here means that method finished on the service side.
                    boolean _status = mRemote.transact(TRANSACTION_logout, _data, _reply, 0);
                    if (!_status) {
                        int noDefaultImpl = Stub.NO_DEFAULT_IMPL;
                    }
                    _reply.readException();
                } finally {
                    // Recycled in the finally block like every other call, so the pool gets both
                    // parcels back on success and on exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
