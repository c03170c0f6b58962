package com.lanrinor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.calmero.engine.service.PrinterService;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import syrevan.misc.SyrevanMISCManager;

/**
 * Plays the Flutter engine and the terminal's devices under Robolectric, for the example and the
 * tests alike: it attaches plug-ins to the stand-in messenger and an activity, delivers calls on
 * the main thread, collects events, and wires the stand-ins of stubs/ into the Android host.
 */
public class Host implements ActivityPluginBinding {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
    public final Activity activity;
    /** Every event that reached a listened channel, in order: {channel, event}. */
    public final List<Object[]> events = new ArrayList<>();
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();

    /** An activity whose context serves "syrevan_misc" as the terminal's system service does. */
    public Host() {
        ShadowContextImpl context = Shadow.extract(controller.get().getBaseContext());
        context.setSystemService("syrevan_misc", new SyrevanMISCManager(app));
        activity = controller.setup().get();
    }

    /** The engine's order: attach to the engine, then to the activity where the plug-in wants one. */
    public void attach(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
    }

    public void listen(String channel) {
        EventChannel.StreamHandler handler = messenger.getHandler(channel);
        handler.onListen(null, event -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("event off the main thread on " + channel);
            }
            events.add(new Object[]{channel, event});
        });
    }

    public void cancel(String channel) {
        EventChannel.StreamHandler handler = messenger.getHandler(channel);
        handler.onCancel(null);
    }

    /**
     * Delivers a call on the main thread, as the engine does; the reply may come later. A handler
     * that throws is answered with an "error" reply, as the engine answers it.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = messenger.getHandler(channel);
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", String.valueOf(e), null);
        }
        return reply;
    }

    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        for (PluginRegistry.ActivityResultListener listener : resultListeners) {
            consumed |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return consumed;
    }

    public boolean permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean consumed = false;
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
            consumed |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return consumed;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    /** Runs the main looper, and what other threads post to it, until the condition holds or time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    // ---- the devices ----

    /** A customer display of the presentation category; answers its display id. */
    public static int addPresentationDisplay() {
        return ShadowDisplayManager.addDisplay("w1024dp-h600dp-land-mdpi", Display.TYPE_EXTERNAL);
    }

    /** Overlays allowed, all-files access granted, and the data folder's StatFs read from the real disk. */
    public void allowDisplayAndStorage() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.addExternalDir("emulated0");
        File disk = new File(System.getProperty("java.io.tmpdir"));
        long block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / block),
                (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
    }

    public void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The printer service stand-in, found by its action and bound as the terminal's service is. */
    public PrinterService addPrinterService() {
        PrinterService service = new PrinterService();
        ComponentName name = new ComponentName("cn.calmero.engine", "cn.calmero.engine.service.PrinterService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("cn.calmero.engine.service.aidl.IPrinterService"));
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
        return service;
    }

    /** A USB printer (class 7, one bulk OUT endpoint) on bus 1 as device 5, permission granted. */
    public UsbDevice addUsbPrinter() {
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new UsbEndpoint[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/005", 0x0416, 0x5011, 0, 0, 0,
                "maker", "receipt printer", "1.0", new UsbConfiguration[]{configuration}, "SN0001",
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN0001";
                    }
                });
        UsbManager usb = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Drains what reaches the opened USB device into the buffer, on a thread of its own. */
    public static void drain(InputStream received, ByteArrayOutputStream into) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = received.read(buffer)) != -1; ) {
                    synchronized (into) {
                        into.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // the connection closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Two linked pseudo-terminals made by socat: what is written to one end is read at the other. */
    public static String[] serialPair(List<Process> keep) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("serial").toFile();
        String[] ends = {dir + "/scale", dir + "/host"};
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ends[0],
                "pty,raw,echo=0,link=" + ends[1]).redirectErrorStream(true).start();
        keep.add(socat);
        for (int i = 0; i < 200 && !(new File(ends[0]).exists() && new File(ends[1]).exists()); i++) {
            Thread.sleep(10);
        }
        return ends;
    }

    /** Log lines of the stand-ins and the code go to standard output. */
    public static void logToStdout() {
        ShadowLog.stream = System.out;
    }

    /**
     * The Result the engine hands in: it keeps the first reply of a call, and throws on a later
     * one, as the engine does.
     */
    public static class Reply implements MethodChannel.Result {
        public boolean replied;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        private boolean first() {
            if (replied) {
                throw new IllegalStateException("Reply already submitted");
            }
            replied = true;
            return true;
        }

        @Override
        public void success(Object result) {
            if (first()) {
                value = result;
            }
        }

        @Override
        public void error(String code, String message, Object details) {
            if (first()) {
                errorCode = code;
                value = message;
            }
        }

        @Override
        public void notImplemented() {
            if (first()) {
                notImplemented = true;
            }
        }

        @Override
        public String toString() {
            if (!replied) {
                return "(no reply)";
            }
            return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode + ": " + value : "success " + value;
        }
    }
}
