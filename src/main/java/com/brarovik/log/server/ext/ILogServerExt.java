/*
 * Binder IPC contract for a log service with three calls: saving an extension log and two
 * listener-death notices. Stub is the service-side base: it unpacks incoming Parcels and
 * dispatches them to the abstract methods. Proxy is the client side: it packs arguments, calls
 * transact and unpacks the reply. Both sides must write and read arguments in the same order and
 * use the same transaction codes, or values are misread.
 */
package com.brarovik.log.server.ext;

public interface ILogServerExt extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.brarovik.log.server.ext.ILogServerExt {
        /**
         * Proxy writes this as the interface token and enforceInterface checks it in onTransact,
         * so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.brarovik.log.server.ext.ILogServerExt";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process. In every other case it returns a Proxy that marshals each call.
         */
        public static com.brarovik.log.server.ext.ILogServerExt asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILogServerExt))) {
                return ((com.brarovik.log.server.ext.ILogServerExt) iin);
            }
            return new com.brarovik.log.server.ext.ILogServerExt.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_saveExtensionLog: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    // Booleans travel as ints, and any nonzero value reads as true, which matches
                    // the 1 or 0 written by Proxy.
                    _arg1 = (0 != data.readInt());
                    java.lang.String _result = this.saveExtensionLog(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_listenerDied: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _arg0;
                    _arg0 = data.readStrongBinder();
                    this.listenerDied(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Reads the binder and then the two strings, in the same order
                // listenerDiedByServiceName in Proxy writes them.
                case TRANSACTION_listenerDiedByServiceName: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _arg0;
                    _arg0 = data.readStrongBinder();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.listenerDiedByServiceName(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that forwards every method across mRemote and returns what
         * the service replies.
         */
        private static class Proxy implements com.brarovik.log.server.ext.ILogServerExt {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String saveExtensionLog(int mode, boolean outputToLogcat) throws android.os.RemoteException {
                // Both Parcels come from a pool and are recycled in finally, even if transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(((outputToLogcat) ? (1) : (0)));
                    // Flags of 0 make this a blocking call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_saveExtensionLog, _data, _reply, 0);
                    // Rethrows any exception the service reported before the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void listenerDied(android.os.IBinder listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener);
                    mRemote.transact(Stub.TRANSACTION_listenerDied, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void listenerDiedByServiceName(android.os.IBinder listener, java.lang.String packageName, java.lang.String serviceName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener);
                    _data.writeString(packageName);
                    _data.writeString(serviceName);
                    mRemote.transact(Stub.TRANSACTION_listenerDiedByServiceName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order; Stub and Proxy must agree
         * on them.
         */
        static final int TRANSACTION_saveExtensionLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_listenerDied = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_listenerDiedByServiceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Sends mode and outputToLogcat to the service and returns the String it writes;
     * outputToLogcat crosses as an int of 1 or 0.
     */
    public java.lang.String saveExtensionLog(int mode, boolean outputToLogcat) throws android.os.RemoteException;

    /**
     * Passes the listener as a strong binder reference and returns once the service has replied.
     */
    public void listenerDied(android.os.IBinder listener) throws android.os.RemoteException;

    /**
     * Sends the listener binder followed by the package and service names as two strings, and
     * returns once the service has replied.
     */
    public void listenerDiedByServiceName(android.os.IBinder listener, java.lang.String packageName, java.lang.String serviceName) throws android.os.RemoteException;
}
