/*
 * Defines the binder contract of the printer service, with two calls: registering a print callback
 * and sending a page request. On the calling side, Proxy writes the interface token and arguments
 * into a parcel and transacts codes 1 or 2. On the service side, Stub.onTransact checks the token,
 * rebuilds the arguments in the same order and calls the implementation. Results come back through
 * the registered IPrintCallback, since printPage itself returns nothing.
 */
package cn.calmero.engine.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.calmero.engine.service.aidlbean.ApmpRequest;

/**
 * Binder interface of the terminal's printer service. Stub receives calls on the service side, and
 * Proxy sends them from the caller.
 */
public interface IPrinterService extends IInterface {
    /**
     * Service implementations extend this; the constructor lets queryLocalInterface find the
     * object under the descriptor.
     */
    public abstract class Stub extends Binder implements IPrinterService {
        /**
         * The action that binds the service is this descriptor too.
         */
        private static final String DESCRIPTOR = "cn.calmero.engine.service.aidl.IPrinterService";

        /**
         * Stub and Proxy must agree on these codes; a mismatch would dispatch a call to the wrong
         * method.
         */
        static final int TRANSACTION_registerPrintCallback = 1;
        static final int TRANSACTION_printPage = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPrinterService interface,
         * generating a proxy if needed.
         */
        public static IPrinterService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A caller in the same process gets the service object itself, with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrinterService))) {
                return ((IPrinterService) iin);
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
                case TRANSACTION_registerPrintCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is wrapped by IPrintCallback.Stub.asInterface, so a remote
                    // callback becomes a Proxy and a null binder stays null.
                    this.registerPrintCallback(IPrintCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printPage: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 stands for a null request.
                    ApmpRequest request = data.readInt() != 0 ? ApmpRequest.CREATOR.createFromParcel(data) : null;
                    this.printPage(request);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrinterService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerPrintCallback(IPrintCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerPrintCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void printPage(ApmpRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the request, or 0 alone, matching the order in which
                    // onTransact reads them.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it waits for the service's reply.
                    mRemote.transact(TRANSACTION_printPage, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Registers the receiver of page results; the proxy sends its binder across.
     */
    public void registerPrintCallback(IPrintCallback callback) throws RemoteException;

    /**
     * Sends one page request; null is allowed and arrives as null.
     */
    public void printPage(ApmpRequest request) throws RemoteException;
}
