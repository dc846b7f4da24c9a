/*
 * Cross-process contract with one call, setBinder, which hands an IBinder to another process. Stub
 * is the receiving side: onTransact unpacks the call and runs the subclass's setBinder.
 * asInterface gives callers either the local Stub or a Proxy that packs the call into a Parcel and
 * sends it through the remote binder. If the transaction is not handled, Proxy falls back to the
 * default set once through setDefaultImpl. Default is a no-op implementation with no binder.
 */
package com.belrazo.binder.ui.notification;

public interface IRemoteNotificationService extends android.os.IInterface{
    public void setBinder(android.os.IBinder binder) throws android.os.RemoteException;
    public static class Default implements com.belrazo.binder.ui.notification.IRemoteNotificationService
    {
        @Override public void setBinder(android.os.IBinder binder) throws android.os.RemoteException
        {
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
    public static abstract class Stub extends android.os.Binder implements com.belrazo.binder.ui.notification.IRemoteNotificationService
    {
        /**
         * Proxy writes this token and onTransact checks it with enforceInterface, so both
         * processes must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.belrazo.binder.ui.notification.IRemoteNotificationService";
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * In the same process, queryLocalInterface returns the Stub attached in its constructor,
         * so calls skip marshalling; otherwise a Proxy wraps the remote binder.
         */
        public static com.belrazo.binder.ui.notification.IRemoteNotificationService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.belrazo.binder.ui.notification.IRemoteNotificationService))) {
                return ((com.belrazo.binder.ui.notification.IRemoteNotificationService)iin);
            }
            return new com.belrazo.binder.ui.notification.IRemoteNotificationService.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
            // Answers interface-descriptor queries from the binder framework with this interface's
            // token.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_setBinder:
            {
                // Rejects parcels whose interface token does not match before reading any
                // arguments.
                data.enforceInterface(DESCRIPTOR);
                android.os.IBinder _arg0;
                _arg0 = data.readStrongBinder();
                this.setBinder(_arg0);
                // The reply must carry a no-exception marker, because Proxy always reads it with
                // readException.
                reply.writeNoException();
                return true;
            }
            }
            // Codes this interface does not define go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.belrazo.binder.ui.notification.IRemoteNotificationService
        {
            private android.os.IBinder remote;
            Proxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return remote;
            }
            @Override public void setBinder(android.os.IBinder binder) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder);
                    // Flags 0 makes this a two-way call that waits for the reply.
                    boolean _status = remote.transact(Stub.TRANSACTION_setBinder, _data, _reply, 0);
                    // A false result means the remote did not handle the code; the call then goes
                    // to the default implementation if one is set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setBinder(binder);
                        return;
                    }
                    // Rethrows here any exception the remote side wrote into the reply.
                    _reply.readException();
                }
                finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public static com.belrazo.binder.ui.notification.IRemoteNotificationService sDefaultImpl;
        }
        /**
         * Both sides must agree on this code; it is the first user transaction code.
         */
        static final int TRANSACTION_setBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Can succeed once: a second call after a default is set throws, and null returns false
         * and leaves nothing set.
         */
        public static boolean setDefaultImpl(com.belrazo.binder.ui.notification.IRemoteNotificationService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        public static com.belrazo.binder.ui.notification.IRemoteNotificationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
