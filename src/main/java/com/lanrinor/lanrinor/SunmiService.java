/*
 * Streams readings from a Sunmi electronic scale to Flutter. connectScaleService asks ScaleManager
 * for the service and, once it connects, starts a ReadThread that calls getData every 100 ms while
 * its isWork flag is set. Each reading arrives in the callback in grams, is turned into kilogram
 * strings and is posted as a "sunmiScale" map on the main thread. disconnectScaleService clears
 * the flag and cancels data delivery.
 */
package com.lanrinor.lanrinor;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.sunmi.electronicscaleservice.ScaleCallback;
import com.sunmi.scalelibrary.ScaleManager;

import io.flutter.plugin.common.EventChannel;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SunmiService {
    private ScaleManager mScaleManager;
    private EventChannel.EventSink m_EventSink;
    private Handler uiThreadHandler;

    private ReadThread work = new ReadThread();

    SunmiService(Context context, EventChannel.EventSink m_EventSink, Handler uiThreadHandler) {

        // 初始化ScaleManager
        mScaleManager = ScaleManager.getInstance(context);

        this.m_EventSink = m_EventSink;
        this.uiThreadHandler = uiThreadHandler;
    }

    /**
     * 启动电子秤服务
     */
    void connectScaleService() {
        // A thread starts only once, so each connection gets a fresh one, and the one before it
        // stops. isWork is set before connecting so the loop runs as soon as onServiceConnected
        // starts the thread.
        work.isWork = false;
        work = new ReadThread();
        work.isWork = true;
        mScaleManager.connectService(new ScaleManager.ScaleServiceConnection() {
            @Override
            public void onServiceConnected() {
                // On a reconnect the thread is already polling, and keeps on.
                if (work.getState() == Thread.State.NEW) {
                    work.start();
                }
            }

            @Override
            public void onServiceDisconnect() {

            }
        });
    }

    /**
     * 取消电子秤服务
     */
    void disconnectScaleService() throws RemoteException {
        work.isWork = false;
        mScaleManager.cancelGetData();
    }

    /**
     * Divides by 1000 and keeps up to three decimals with no trailing zeros, using the default
     * locale's separator. For example, 1234 gives "1.234", 500 gives "0.5" and 2000 gives "2".
     */
    private String gToKg (int g) {
        DecimalFormat df = new DecimalFormat("#.###");
        float f = (float)g/1000;
        return df.format(f);
    }

    class ReadThread extends Thread {
        /**
         * volatile, so a change made by connect or disconnect on another thread is seen by the
         * loop at its next check.
         */
        volatile boolean isWork = false;
        @Override
        public void run() {
            super.run();
            while (isWork) {
                try {
                    mScaleManager.getData(new ScaleCallback.Stub() {
                        @Override
                        public void getData(final int netWeight, final int tare, final int stableState) throws RemoteException {
                            Map<String, Object> ret = new HashMap<String, Object>();
                            ret.put("type", "sunmiScale");
                            ret.put("netWeight", gToKg (netWeight));
                            ret.put("tare", gToKg (tare));
                            ret.put("stableState", stableState);
                            //使用主线程handler刷新
                            uiThreadHandler.post(() -> {
                                m_EventSink.success(ret);
                            });
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                try {
                    // The loop checks isWork again only after this pause, so it ends up to one
                    // iteration after the flag is cleared.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
