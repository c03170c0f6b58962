// Stand-in for the scale kit (a device, not rebuilt): each getData reports what lies on the
// platter, which the host sets.
package com.sunmi.scalelibrary;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.electronicscaleservice.ScaleCallback;

public class ScaleManager {
    private static final String TAG = "ScaleManager";
    private static ScaleManager instance;
    private static volatile int[] platter = {0, 0, 1};

    public static synchronized ScaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleManager();
        }
        return instance;
    }

    /** The host puts a load on the platter: weights in grams, stableState as the scale reports it. */
    public static void putOnPlatter(int netWeight, int tare, int stableState) {
        platter = new int[]{netWeight, tare, stableState};
    }

    public void connectService(ScaleServiceConnection connection) {
        Log.i(TAG, "scale service connected");
        connection.onServiceConnected();
    }

    public void getData(ScaleCallback callback) throws RemoteException {
        int[] load = platter;
        callback.getData(load[0], load[1], load[2]);
    }

    public void cancelGetData() throws RemoteException {
        Log.i(TAG, "readings cancelled");
    }

    public interface ScaleServiceConnection {
        void onServiceConnected();

        void onServiceDisconnect();
    }
}
