/*
 * Defines a two-method callback that can be invoked across processes through Binder. Stub is the
 * receiving side: an implementation subclasses it, and onTransact unpacks each incoming code and
 * dispatches to onSuccess or onCancel. Proxy is the sending side: it packs the interface token and
 * arguments into a Parcel and blocks on transact until the reply comes back. asInterface chooses
 * between them for a caller holding an IBinder.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginCallBack extends IInterface{
    public abstract class Stub extends Binder implements LoginCallBack {
        private static final String DESCRIPTOR = "cn.calmero.engine.thirdparty.aidlbean.LoginCallBack";

        /**
         * Codes shared by Proxy and onTransact; both sides must use the same numbers, or a call
         * falls through to super.onTransact.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onCancel = 2;

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a LoginCallBack interface,
         * generating a proxy if needed.
         */
        public static LoginCallBack asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so the object is
            // returned directly and calls skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LoginCallBack))) {
                return ((LoginCallBack) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // Rejects a parcel whose leading token does not match DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);

        }

        private static class Proxy implements LoginCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(String user) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The writes must mirror the reads in onTransact: first the token, then the
                    // user string.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    // Flag 0 makes this a two-way call that waits for the reply; readException
                    // then rethrows any exception the receiver reported.
                    mRemote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels came from Parcel.obtain and go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onSuccess(String user) throws RemoteException;

    public void onCancel() throws RemoteException;
}
