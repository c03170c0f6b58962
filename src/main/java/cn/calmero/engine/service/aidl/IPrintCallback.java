/*
 * Defines the binder contract through which an IMessage is delivered to a callback object,
 * possibly in another process. Proxy writes the interface token and the message with a presence
 * flag, then transacts code 1. Stub.onTransact checks the token, rebuilds the message and calls
 * the local handleMessage. asInterface hands back the local object when the binder lives in this
 * process, and wraps it in a Proxy otherwise.
 */
package cn.calmero.engine.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.calmero.engine.service.aidlbean.IMessage;

/**
 * Binder callback through which the printer service reports each page: what 0 is done, a
 * negative what is an error code.
 */
public interface IPrintCallback extends IInterface {
    /**
     * The receiving side extends this and implements handleMessage; the constructor registers it
     * under the descriptor so queryLocalInterface finds it.
     */
    public abstract class Stub extends Binder implements IPrintCallback {
        private static final String DESCRIPTOR = "cn.calmero.engine.service.aidl.IPrintCallback";

        /**
         * Must equal the code the Proxy sends; 1 is the first code Binder leaves to user calls.
         */
        static final int TRANSACTION_handleMessage = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPrintCallback interface,
         * generating a proxy if needed.
         */
        public static IPrintCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this process answers with its own object, so calls skip parceling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrintCallback))) {
                return ((IPrintCallback) iin);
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
                // Answers the descriptor query used by interface checks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_handleMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the message was null; any other value means an
                    // IMessage follows.
                    IMessage message = data.readInt() != 0 ? IMessage.CREATOR.createFromParcel(data) : null;
                    this.handleMessage(message);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrintCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handleMessage(IMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the message, or 0 alone for null, the layout
                    // onTransact reads back.
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_handleMessage, _data, _reply, 0);
                    // Rethrows on this side an exception the receiving end wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void handleMessage(IMessage message) throws RemoteException;
}
