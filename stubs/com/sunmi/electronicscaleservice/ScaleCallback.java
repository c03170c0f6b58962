// Stand-in for the scale kit's callback binder (a device, not rebuilt).
package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ScaleCallback extends IInterface {
    void getData(int netWeight, int tare, int stableState) throws RemoteException;

    abstract class Stub extends Binder implements ScaleCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
