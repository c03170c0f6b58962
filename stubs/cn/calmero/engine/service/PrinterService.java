// Stand-in for the terminal's printer service (a device, not rebuilt): it keeps the registered
// callbacks, logs each page item it is given and answers each callback with the printer's status
// (0, done, unless the host or a test sets an error code).
package cn.calmero.engine.service;

import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.calmero.engine.service.aidl.IPrintCallback;
import cn.calmero.engine.service.aidl.IPrinterService;
import cn.calmero.engine.service.aidlbean.ApmpRequest;
import cn.calmero.engine.service.aidlbean.IMessage;

public class PrinterService extends IPrinterService.Stub {
    public static final String TAG = "PrinterService";

    private final List<IPrintCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile int status = 0;

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void registerPrintCallback(IPrintCallback callback) {
        callbacks.add(callback);
        Log.i(TAG, "callbacks registered: " + callbacks.size());
    }

    @Override
    public void printPage(ApmpRequest request) throws RemoteException {
        JSONArray page = request.optJSONArray("page");
        for (int i = 0; page != null && i < page.length(); i++) {
            Log.i(TAG, "printer " + request.optString("printerIndex") + ": " + page.opt(i));
        }
        for (IPrintCallback callback : callbacks) {
            IMessage message = new IMessage();
            message.what = status;
            callback.handleMessage(message);
        }
    }
}
