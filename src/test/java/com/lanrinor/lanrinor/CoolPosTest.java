/*
 * Tests the printer, cash drawer and LED calls on channel "lanrinor" against the Host's
 * PrinterService double. Under PrinterService.TAG that double logs callback registrations and each
 * page item it prints, as JSON. start picks a terminal with or without that service. coolPosOpen
 * binds to it, and the connection arrives only once Host.runUntil has run. Prints run on the
 * caller or on another thread, as isAsync says, and some failure statuses come back as toasts. The
 * last test uses the AIDL proxies directly, without the plug-in.
 */
package com.lanrinor.lanrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IInterface;
import android.os.Looper;
import android.util.Base64;

import com.lanrinor.example.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import cn.calmero.engine.service.PrinterService;
import cn.calmero.engine.service.aidl.IPrintCallback;
import cn.calmero.engine.service.aidl.IPrinterService;
import cn.calmero.engine.service.aidlbean.ApmpRequest;
import cn.calmero.engine.service.aidlbean.IMessage;

@RunWith(RobolectricTestRunner.class)
public class CoolPosTest {
    private Host host;
    private PrinterService printer;

    /** A fresh plug-in (Work is static) attached on a terminal with or without the printer service. */
    private void start(boolean withPrinter) {
        // Work is static, so it is cleared before each fresh plug-in.
        LanriNorPlugin.work = null;
        host = new Host();
        if (withPrinter) {
            printer = host.addPrinterService();
        }
        host.attach(new LanriNorPlugin());
    }

    /**
     * Arguments alternate key and value and become one map. With no pairs, the map is empty.
     */
    private Host.Reply call(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        return host.call("lanrinor", method, arguments);
    }

    /**
     * Keeps the messages under the tag that start with the prefix, with the prefix cut off. An
     * empty prefix keeps them all.
     */
    private static List<String> logs(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    @Test
    public void openRegistersOnceAndEachPrintCallReachesThePrinterAsItsItem() throws Exception {
        start(true);
        // The call answers true when the service exists and false when it does not, as the cash
        // drawer test shows.
        assertEquals(true, call("coolPosOpen", "isAsync", false).value);
        // A zero-time run lets the queued service connection be delivered.
        Host.runUntil(() -> false, 0); // the connection arrives
        call("coolPosOpen", "isAsync", false);
        call("coolPosOpen", "isAsync", false);
        // Three opens register the print callback only once.
        assertEquals(List.of("1"), logs(PrinterService.TAG, "callbacks registered: "));

        File png = File.createTempFile("logo", ".png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // This is a text file with a .png name. Strict decoding makes it yield no bitmap, so
        // printImage adds no item for it.
        File text = File.createTempFile("logo", ".png");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: no image, no bitmap
        Files.writeString(text.toPath(), "not an image");
        call("printCustom", "message", "Total", "size", 2, "align", 2);
        // A message of "\r\n" prints as the {"type":3} item, not as text.
        call("printCustom", "message", "\r\n", "size", 0, "align", 0);
        // The expected item shows "Tea" and "3.00" padded apart by 24 spaces, with a space and a
        // newline after.
        call("printLeftRight", "string1", "Tea", "string2", "3.00", "size", 1);
        call("printNewLine");
        call("printQRcode", "textToQR", "PAY-0001");
        call("printImage", "pathImage", text.getPath());
        call("printImage", "pathImage", png.getPath());
        call("writeString", "message", "abc");
        call("writeBytes", "message", "xyz".getBytes(StandardCharsets.US_ASCII));
        // paperCut replies with a null value and adds no logged item.
        assertEquals(null, call("paperCut").value);
        for (String method : new String[]{"printCustom", "printLeftRight", "printQRcode", "printImage", "writeString", "writeBytes"}) {
            // Each print call without its argument answers "invalid_argument" and prints nothing,
            // so the item list below holds only the calls above.
            assertEquals(method, "invalid_argument", call(method).errorCode);
        }

        // Items arrive in call order. Index 5 is the png image, after Total, the line break, Tea,
        // the new line and the QR code. It is taken out so the rest can be compared as text.
        List<String> items = logs(PrinterService.TAG, "printer 0: ");
        JSONObject image = new JSONObject(items.remove(5));
        assertEquals(List.of(
                "{\"type\":0,\"size\":1057,\"text\":\"Total\",\"align\":41216}",
                "{\"type\":3}",
                "{\"type\":0,\"size\":289,\"text\":\"Tea" + " ".repeat(24) + "3.00 \\n\",\"align\":40976}",
                "{\"type\":2}",
                "{\"type\":6,\"qrCode\":\"PAY-0001\",\"align\":40976}",
                "{\"type\":0,\"size\":273,\"text\":\"abc\",\"align\":40961}",
                "{\"type\":0,\"size\":273,\"text\":\"xyz\",\"align\":40961}"), items);
        assertEquals(1, image.getInt("type"));
        assertEquals(1, image.getInt("align"));
        // The bitmap field is Base64, and decoding it gives back the 3x2 picture.
        byte[] bytes = Base64.decode(image.getString("bitmap"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals("3x2", bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void asyncPrintsOffTheMainThreadAndErrorCodesShowTheirText() throws Exception {
        start(true);
        call("coolPosOpen", "isAsync", true);
        Host.runUntil(() -> false, 0);
        call("coolPosOpen", "isAsync", true);
        List<Thread> answered = new CopyOnWriteArrayList<>();
        // A second callback, registered straight on the double, records which thread each answer
        // comes on.
        printer.registerPrintCallback(new IPrintCallback.Stub() {
            @Override
            public void handleMessage(IMessage message) {
                answered.add(Thread.currentThread());
            }
        });

        // Status -1 makes the next print fail with the toast "result=-1：缺纸" (paper out). Because
        // open was async, the answer comes off the main thread.
        printer.setStatus(-1);
        call("printNewLine");
        assertTrue(Host.runUntil(() -> answered.size() == 1 && ShadowToast.shownToastCount() == 1, 5000));
        assertEquals("result=-1：缺纸", ShadowToast.getTextOfLatestToast());
        assertNotSame(Looper.getMainLooper().getThread(), answered.get(0));

        // Status -50 still gets an answer but shows no new toast, so the count stays at one.
        printer.setStatus(-50);
        call("printNewLine");
        assertTrue(Host.runUntil(() -> answered.size() == 2, 5000));
        Host.runUntil(() -> false, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // Both failed pages were still sent to printer 0.
        assertEquals(List.of("{\"type\":2}", "{\"type\":2}"), logs(PrinterService.TAG, "printer 0: "));
    }

    @Test
    public void cashDrawerAndLedFollowTheCalls() {
        start(false);
        // Without the service, open answers false, but the drawer and the LED still work through
        // the misc device that logs under "SyrevanMISC".
        assertEquals(false, call("coolPosOpen", "isAsync", false).value);
        assertEquals(true, call("coolPosOpenCashBox").value);
        // The LED log shows type mapped to amount in fen, {1=1234}, and cleaning it logs an empty
        // map.
        assertTrue(call("coolPosSetLedDisplay", "type", 1, "amountInFen", 1234).replied);
        assertTrue(call("coolPosCleanLedDisplay").replied);
        assertEquals(List.of("misc device ready", "cash drawer opened", "LED display {1=1234}", "LED display {}"),
                logs("SyrevanMISC", ""));
    }

    @Test
    public void printsWithNoPrinterServiceShowTheFault() {
        start(false);
        call("coolPosOpen", "isAsync", false);
        call("printNewLine");
        assertTrue(Host.runUntil(() -> ShadowToast.shownToastCount() == 1, 5000));
        // Without the service, a print shows "result=-4 初始化异常" (initialisation fault). Async mode
        // shows a second toast as well.
        assertEquals("result=-4 初始化异常", ShadowToast.getTextOfLatestToast());
        call("coolPosOpen", "isAsync", true);
        call("printNewLine");
        assertTrue(Host.runUntil(() -> ShadowToast.shownToastCount() == 2, 5000));
    }

    @Test
    public void binderProxiesCarryThePageAndTheMessageAcrossParcels() throws Exception {
        List<Object> received = new ArrayList<>();
        IPrintCallback.Stub callback = new IPrintCallback.Stub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // With no local interface, asInterface builds a proxy even in the same process, so
                // every call goes through a Parcel.
                return null;
            }

            @Override
            public void handleMessage(IMessage message) {
                received.add(message.toString());
            }
        };
        IPrinterService.Stub service = new IPrinterService.Stub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void registerPrintCallback(IPrintCallback callback) {
                received.add(callback);
            }

            @Override
            public void printPage(ApmpRequest request) {
                received.add(request.toString());
            }
        };
        IPrinterService proxy = IPrinterService.Stub.asInterface(service);
        // asInterface gave a proxy, not the stub.
        assertNotSame(service, proxy);
        proxy.registerPrintCallback(callback);
        ApmpRequest page = new ApmpRequest(new JSONObject().put("printerIndex", "0")
                .put("page", new JSONArray().put(new JSONObject().put("type", 6).put("qrCode", "PAY-0001"))));
        proxy.printPage(page);
        IMessage message = new IMessage();
        message.what = -3;
        message.arg1 = 7;
        message.arg2 = 8;
        message.obj = "jam";
        // The callback given to registerPrintCallback arrives as a new proxy, not as the original
        // stub.
        IPrintCallback remote = (IPrintCallback) received.get(0);
        assertNotSame(callback, remote);
        remote.handleMessage(message);
        // In order: the callback proxy, the page's text after its round trip, and the message's
        // text after its round trip.
        assertEquals(List.of(remote, page.toString(), message.toString()), received);
    }
}
