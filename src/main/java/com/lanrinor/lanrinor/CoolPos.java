/*
 * Drives a POS printer through a bound remote service, and the cash drawer and LED display through
 * a system misc manager. The constructor binds to the service, and the connection callback stores
 * the proxy that isOpen reports on; open then registers the print callback once that proxy exists.
 * print and printSync wrap one JSON page and hand it to printPage. Result codes come back through
 * the binder callback to printHandler, which shows a Toast for known faults, and local failures to
 * reach the service are reported as code -4.
 */
package com.lanrinor.lanrinor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

import cn.calmero.engine.service.aidl.IPrintCallback;
import cn.calmero.engine.service.aidl.IPrinterService;
import cn.calmero.engine.service.aidlbean.ApmpRequest;
import cn.calmero.engine.service.aidlbean.IMessage;

import syrevan.misc.SyrevanMISCManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the Syrevan printer service, cash drawer and LED display.
 */
class CoolPos {
    private Activity activity;
    private Context context;

    /**
     * Set and cleared only by the connection callbacks; null until the bind completes, so print
     * calls made earlier fail into the -4 path.
     */
    private IPrinterService iPrinterService;
    private Spinner prtSpinner;
    private String[] prtList = new String[]{"0","1","2","3","4"};

    /**
     * Sent as printerIndex with every page; nothing in this class changes it from "0".
     */
    private String prtIndex = "0";

    private static final int printStart = 0;
    private static final int printEnd = 1;
    private static final int printError = 2;

    /**
     * Result of bindService; stays false if any constructor step throws.
     */
    private boolean support = false;

    boolean async = false;

    /**
     * Guards open so the callback is registered with the service at most once per instance.
     */
    boolean isRegPrintCall = false;

    private SyrevanMISCManager koolMiscManager = null;

    /**
     * Initialised with the other fields, before the constructor body sets activity and context.
     */
    PrepareReceiptInfo p = new PrepareReceiptInfo(this);

    private ServiceConnection printerserviceconnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            iPrinterService = IPrinterService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            iPrinterService = null;
        }
    };

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs
     * CoolPos; messages from the binder callback and print threads are handled there, where the
     * Toast is shown.
     */
    private Handler printHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == printError){
                try {
                    String text;
                    Log.e("ContentValues", "printer errorCode is " + message.arg1);
                    // Known codes get their own text and a Toast, e.g. arg1 -3; any other value,
                    // such as 5, takes the default text, which the check below filters out, so it
                    // is only logged.
                    switch (message.arg1){
                        case -999:
                            text = "result=-999：不支持该功能";
                            break;
                        case -4:
                            text = "result=-4 初始化异常";
                            break;
                        case -3:
                            text = "result=-3：卡纸";
                            break;
                        case -2:
                            text = "result=-2：未合盖";
                            break;
                        case -1:
                            text = "result=-1：缺纸";
                            break;
                        default:
                            text = "result=-100：其他故障";
                    }
                    if (!text.equals("result=-100：其他故障"))
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // printStart and printEnd need no action here; returning false lets the Handler's own
            // empty handleMessage run as well.
            return false;
        }
    });

    /**
     * Runs on a binder thread, so it only forwards the result: 0 becomes printEnd, and any other
     * code becomes printError with the code in arg1.
     */
    private IPrintCallback.Stub callback = new IPrintCallback.Stub() {
        @Override
        public void handleMessage(IMessage print_msg) throws RemoteException {
            int ret = print_msg.what;
            Log.d("ContentValues", "handleMessage ret:" +  ret);
            if (ret == 0) {
                Message message = new Message();
                message.what = printEnd;
                printHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = printError;
                message.arg1 = ret;
                printHandler.sendMessage(message);
            }
        }
    };

    CoolPos(Activity activity, Context context){
        this.activity = activity;
        this.context = context;
        try{
            Intent explicitIntent = AndroidUtils.getExplicitIntent(activity,
                    new Intent(IPrinterService.class.getName()));
            // Looked up before binding, so the misc manager is kept even if the bind below throws.
            koolMiscManager = (SyrevanMISCManager) activity.getSystemService("syrevan_misc");
            support = activity.bindService(explicitIntent, printerserviceconnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void close(){
    }

    boolean isSupport(){
        return support;
    }

    void open(boolean _async){
        try {
            // Registration needs the connected proxy; called earlier, open only records the mode,
            // and a later call must register.
            if (!isRegPrintCall && iPrinterService != null) {
                iPrinterService.registerPrintCallback(callback);
                isRegPrintCall = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        async = _async;
    }

    boolean isOpen(){
        return iPrinterService != null;
    }

    /**
     * Same request as print, but printPage is called on the caller's thread.
     */
    void printSync(JSONObject data){
        Message msg = new Message();
        msg.what = printStart;
        printHandler.sendMessage(msg);
        try {
            // The request is {"printerIndex": prtIndex, "page": [data]}, one page per call.
            JSONObject prtObj = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(data);
            try {
                prtObj.put("printerIndex", prtIndex);
                prtObj.put("page", array);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApmpRequest apmpJson = new ApmpRequest(prtObj);
            iPrinterService.printPage(apmpJson);
        }catch (Exception e){
            e.printStackTrace();
            // No service yet, or it failed: shown as the printer's initialisation fault.
            Message error = new Message();
            error.what = printError;
            error.arg1 = -4;
            printHandler.sendMessage(error);
        }
    }

    void print(JSONObject data){

        // A new thread per call keeps the remote call off the caller's thread; separate calls are
        // not ordered against each other.
        new Thread(new Runnable(){
            @Override
            public void run(){
                Message msg = new Message();
                msg.what = printStart;
                printHandler.sendMessage(msg);
                try {
                    JSONObject prtObj = new JSONObject();
                    JSONArray array = new JSONArray();
                    array.put(data);
                    try {
                        prtObj.put("printerIndex", prtIndex);
                        prtObj.put("page", array);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ApmpRequest apmpJson = new ApmpRequest(prtObj);
                    iPrinterService.printPage(apmpJson);
                }catch (Exception e){
                    e.printStackTrace();
                    Message error = new Message();
                    error.what = printError;
                    error.arg1 = -4;
                    printHandler.sendMessage(error);
                }
            }
        }).start();
    }

    /**
     * Needs the misc manager from the constructor; it is null if that system service lookup failed
     * or returned nothing.
     */
    void openCashBox(){
        koolMiscManager.setCashbox();
    }

    void setLedDisplay(int row,int number){
        // The number is sent to the given row as its decimal text, e.g. 12 becomes "12".
        koolMiscManager.setLedDisplay(row,""+number);
    }

    void cleanLedDisPlay(){
        koolMiscManager.clearLedDisplay();
    }
}
