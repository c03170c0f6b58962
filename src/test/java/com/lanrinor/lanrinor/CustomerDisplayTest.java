/*
 * Tests the "lanrinor" channel's customer display on a presentation display, along with file
 * downloads, device queries and keyboard flags, through the test Host. start allows storage and
 * overlays and can add a second display. It also resets the static HttpDownloader.fileUtils and
 * Work before attaching a fresh plug-in. Downloads are served by a loopback HttpServer and
 * followed through "lanrinorEvent" events matched by url. Waits use Host.runUntil with a condition
 * and a timeout in milliseconds.
 */
package com.lanrinor.lanrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrinor.example.Host;
import com.lanrinor.example.ShadowFdImageDecoder;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/** The customer display, downloads and device queries on channel "lanrinor". */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {
    /**
     * This is the colour passed as backGroundColor. The panels and the selected goods row are both
     * painted with it.
     */
    static final int COLOUR = 0xFF3366CC;

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A device with storage and overlays allowed, the plug-in attached afresh. */
    static Host start(boolean display) {
        Host host = new Host();
        host.allowDisplayAndStorage();
        if (display) {
            Host.addPresentationDisplay();
        }
        // Each test has its own external folder; the static fileUtils keeps the one of the test that loaded it.
        HttpDownloader.fileUtils = new FileUtils();
        LanriNorPlugin.work = null;
        host.attach(new LanriNorPlugin());
        return host;
    }

    static Object call(Host host, String method, Object arguments) {
        return host.call("lanrinor", method, arguments).value;
    }

    static Object show(Host host, String folder) {
        // Shows the presentation with an empty media list and the test colour, and answers the
        // plug-in's reply.
        return call(host, "showPresentation", args("mediaPath", folder, "backGroundColor", COLOUR, "mediaList", new ArrayList<>()));
    }

    static TwoScreenActivity shown(Host host, String folder) {
        assertEquals(true, show(host, folder));
        // The latest dialog is the presentation that was just shown.
        return (TwoScreenActivity) ShadowDialog.getLatestDialog();
    }

    static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A loopback HTTP server answering one path. */
    static HttpServer serve(String path, HttpHandler handler) throws Exception {
        // Port 0 asks the system for a free port, and base reads the port back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static List<Map> eventsFor(Host host, String url) {
        List<Map> found = new ArrayList<>();
        for (Object[] event : host.events) {
            // Each event holds its map at index 1. Only the maps whose url matches are kept.
            if (url.equals(((Map) event[1]).get("url"))) {
                found.add((Map) event[1]);
            }
        }
        return found;
    }

    static Object last(List<Map> events, String key) {
        // Gives null when there are no events, so a wait can poll before the first one arrives.
        return events.isEmpty() ? null : events.get(events.size() - 1).get(key);
    }

    @Test
    public void registerWithReachesWorkAndTheStreamHandsItTheSink() throws Exception {
        Host host = new Host();
        host.allowDisplayAndStorage();
        LanriNorPlugin.work = null;
        // Goes through the old Registrar path, with both kinds of result listener forwarded to the
        // Host.
        LanriNorPlugin.registerWith(new PluginRegistry.Registrar() {
            public Activity activity() { return host.activity; }
            public Context context() { return host.app; }
            public BinaryMessenger messenger() { return host.messenger; }
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener l) {
                host.addActivityResultListener(l);
                return this;
            }
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) {
                host.addRequestPermissionsResultListener(l);
                return this;
            }
        });
        assertEquals(false, call(host, "isShow", null));
        // Activity result code 2296 is handled and 7 is not.
        assertTrue(host.activityResult(2296, Activity.RESULT_OK, null));
        assertFalse(host.activityResult(7, Activity.RESULT_OK, null));

        // A refused connection reaches the sink as a failure event while listening, not after cancel.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/a.bin";
        closed.close();
        // The old downloader reports the failure by returning -1.
        assertEquals(-1, new HttpDownloader_old().downfile(url, "old/", "a.bin"));
        host.listen("lanrinorEvent");
        // An empty fileName makes the name come from the url, which is why "a.bin" appears in the
        // event.
        assertEquals(true, call(host, "fileDown", args("url", url, "path", "down/", "fileName", "", "overwriteDownload", false)));
        assertTrue(Host.runUntil(() -> eventsFor(host, url).size() == 1, 10000));
        assertEquals("下载失败", last(eventsFor(host, url), "message"));
        assertEquals("a.bin", last(eventsFor(host, url), "fileName"));
        // With the stream cancelled, a second failing download sends no event. The test waits for
        // downList to empty and then 200 ms more before counting.
        host.cancel("lanrinorEvent");
        assertEquals(true, call(host, "fileDown", args("url", url, "path", "down/", "fileName", "", "overwriteDownload", false)));
        assertTrue(Host.runUntil(() -> HttpDownloader.downList.isEmpty(), 10000));
        Host.runUntil(() -> false, 200);
        assertEquals(1, eventsFor(host, url).size());
    }

    @Test
    public void showPresentationUsesTheSecondDisplayAndReplaysAfterOverlaysAreAllowed() {
        Host host = start(false);
        // With no second display, show answers false.
        assertEquals(false, show(host, "show"));
        assertEquals(false, call(host, "isShow", null));
        assertEquals(1, call(host, "getScreenNum", null));

        int displayId = Host.addPresentationDisplay();
        TwoScreenActivity presentation = shown(host, "show");
        assertTrue(presentation.isShowing());
        assertEquals(displayId, presentation.getDisplay().getDisplayId());
        assertEquals(COLOUR, colour(presentation.findViewById(R.id.top_background)));
        assertEquals(COLOUR, colour(presentation.findViewById(R.id.bottom_background)));
        assertEquals(true, call(host, "isShow", null));
        assertEquals(2, call(host, "getScreenNum", null));

        // Without overlay permission, show answers false and starts a request with code 1. A
        // cancelled result is handled but shows nothing new.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(false, show(host, "show"));
        assertEquals(1, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
        assertTrue(host.activityResult(1, Activity.RESULT_CANCELED, null));
        assertSame(presentation, ShadowDialog.getLatestDialog());
        ShadowSettings.setCanDrawOverlays(true);
        // Once the result is OK, the last show is replayed: a new presentation takes the place of
        // the old one, which is dismissed.
        assertTrue(host.activityResult(1, Activity.RESULT_OK, null));
        Dialog replayed = ShadowDialog.getLatestDialog();
        assertNotSame(presentation, replayed);
        assertTrue(replayed.isShowing());
        assertFalse(presentation.isShowing());
        assertEquals(COLOUR, colour(replayed.findViewById(R.id.top_background)));

        // Permission request code 2296 is handled even when one permission is denied. Code 3 is
        // not handled.
        assertTrue(host.permissionsResult(2296, new String[]{"r", "w"}, new int[]{0, -1}));
        assertFalse(host.permissionsResult(3, new String[]{"r", "w"}, new int[]{0, 0}));
    }

    @Test
    public void goodsAreAddedEditedSelectedDeletedAndClearedWithinRange() {
        Host host = start(true);
        TwoScreenActivity presentation = shown(host, "show");
        ListView list = presentation.findViewById(R.id.list_view);
        ListAdapter rows = list.getAdapter();
        // addGoods answers the index it inserted at. Index 3 is past the end of two goods, so X is
        // ignored. C goes in at 0, giving C, A, B with C selected.
        assertEquals(0, call(host, "addGoods", goods("A", 0, false)));
        assertEquals(1, call(host, "addGoods", goods("B", 1, false)));
        call(host, "addGoods", goods("X", 3, true));
        call(host, "addGoods", goods("C", 0, true));
        // Index 9 is out of range and changes nothing. Likewise, editing index 3 and deleting
        // index 3 do nothing on three rows.
        call(host, "selectGoods", 9);
        call(host, "editGoods", args("index", 1, "goodsName", "A2", "goodsSpec", "s", "goodsNum", "2", "goodsAmount", "9.00"));
        call(host, "editGoods", args("index", 3, "goodsName", "Y", "goodsSpec", "s", "goodsNum", "1", "goodsAmount", "1"));
        call(host, "delGoods", 3);
        assertEquals(3, rows.getCount());
        // Numbers count down from the row count, so the first of three rows shows 3. A2 is A after
        // its edit.
        String[] expected = {"3 C", "2 A2", "1 B"};
        for (int i = 0; i < 3; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(expected[i], text(row, R.id.goods_id) + " " + text(row, R.id.goods_name));
            // Only the selected row has the colour as its background. The others have colour 0.
            assertEquals(i == 0 ? COLOUR : 0, colour(row));
        }
        assertEquals("9.00", text(rows.getView(1, null, list), R.id.goods_amount));

        call(host, "selectGoods", 2);
        assertEquals(0, colour(rows.getView(0, null, list)));
        assertEquals(COLOUR, colour(rows.getView(2, null, list)));
        // Deleting row 0 leaves A2 and B, numbered 2 and 1.
        call(host, "delGoods", 0);
        assertEquals(2, rows.getCount());
        assertEquals("1 B", text(rows.getView(1, null, list), R.id.goods_id) + " " + text(rows.getView(1, null, list), R.id.goods_name));
        call(host, "clearGoods", null);
        assertEquals(0, rows.getCount());
    }

    static Map<String, Object> goods(String name, int index, boolean select) {
        return args("goodsName", name, "goodsSpec", "s", "goodsNum", "1", "goodsAmount", "1.00", "index", index, "autoSelect", select);
    }

    @Test
    public void setTopFillsTheThreeAmounts() {
        Host host = start(true);
        TwoScreenActivity presentation = shown(host, "show");
        View top = presentation.findViewById(R.id.top_background);
        // hj, ys and yh fill the three amount fields in that order.
        call(host, "setTop", args("hj", "12.00", "ys", "10.00", "yh", "2.00"));
        assertEquals("12.00 10.00 2.00", text(top, R.id.amount_hj) + " " + text(top, R.id.amount_ys) + " " + text(top, R.id.amount_yh));
    }

    @Test
    public void scanOpenShowsAQrCodeOfTheValueAndScanCloseHidesIt() throws Exception {
        Host host = start(true);
        TwoScreenActivity presentation = shown(host, "show");
        View panel = presentation.findViewById(R.id.scan_div);
        call(host, "scanOpen", args("tips", "Scan to pay", "qrValue", "https://pay.example/o/42"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Scan to pay", text(panel, R.id.text_view_scan_tip));
        Bitmap qr = ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.image_view_qr)).getDrawable()).getBitmap();
        // The QR bitmap is 800 by 800, and zxing decodes it back to the value.
        assertEquals(800, qr.getWidth());
        assertEquals(800, qr.getHeight());
        int[] pixels = new int[800 * 800];
        qr.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels)));
        assertEquals("https://pay.example/o/42", new QRCodeReader().decode(image).getText());

        call(host, "scanClose", null);
        assertEquals(View.GONE, panel.getVisibility());
        // No code for an empty value: the panel and its tip stay as they were.
        call(host, "scanOpen", args("tips", "other", "qrValue", ""));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Scan to pay", text(panel, R.id.text_view_scan_tip));
    }

    @Test
    @Config(shadows = ShadowFdImageDecoder.class)
    public void changMediaDownloadsTheListAndTheLoopShowsItAndDeletesTheRest() throws Exception {
        BufferedImage picture = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        HttpServer server = serve("/m/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        try {
            Host host = start(true);
            File folder = new File(Environment.getExternalStorageDirectory(), "media");
            folder.mkdirs();
            File stale = new File(folder, "old.jpg");
            // old.jpg is not in the list, so the media loop deletes it.
            Files.write(stale.toPath(), new byte[]{1});
            TwoScreenActivity presentation = shown(host, "media");
            String url = base(server) + "/m/a.png";
            List<Map<String, Object>> media = new ArrayList<>(Arrays.asList(args("url", url, "time", "1"),
                    args("url", "ftp://host/b.jpg"), args("url", base(server) + "/page.html")));
            // The list passed in is changed in place. The ftp entry and the .html page are
            // dropped, and only the png url stays.
            call(host, "changMedia", media);
            assertEquals(1, media.size());
            assertEquals(url, media.get(0).get("url"));

            ImageView image = presentation.findViewById(R.id.image_view);
            File downloaded = new File(folder, "a.png");
            // Waits up to 15 s for the download to finish and the loop to put the picture on
            // screen.
            assertTrue(Host.runUntil(() -> image.getDrawable() != null, 15000));
            assertTrue(downloaded.exists());
            assertFalse(stale.exists());
            assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            assertEquals(View.VISIBLE, image.getVisibility());
            // For a picture, the image view is visible and the video view is gone.
            assertEquals(View.GONE, presentation.findViewById(R.id.video_view).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileDownSendsProgressAndSuccessAndRefusesDuplicatesAndExistingFiles() throws Exception {
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // The latch holds the response back, so the duplicate request comes while the first is
        // still running.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = serve("/f/data.bin", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            Host host = start(false);
            host.listen("lanrinorEvent");
            String url = base(server) + "/f/data.bin";
            Map<String, Object> request = args("url", url, "path", "down/", "fileName", "", "overwriteDownload", false);
            assertEquals(true, call(host, "fileDown", request));
            // The same url is refused while its task runs. Its event says the url is already among
            // the tasks and must not be submitted again.
            assertEquals(false, call(host, "fileDown", request));
            Host.runUntil(() -> !eventsFor(host, url).isEmpty(), 5000);
            assertEquals("该url已经存在于任务中，请勿重复提交！", last(eventsFor(host, url), "data"));
            release.countDown();
            assertTrue(Host.runUntil(() -> "下载成功".equals(last(eventsFor(host, url), "message")), 10000));
            List<Map> events = eventsFor(host, url);
            // Event 0 is the duplicate notice, so the progress events start at 1. The last
            // progress before success reports 100.
            assertEquals("下载进度", events.get(1).get("message"));
            assertEquals(100, events.get(events.size() - 2).get("data"));
            assertEquals("data.bin", last(events, "fileName"));
            File file = new File(Environment.getExternalStorageDirectory(), "down/data.bin");
            assertTrue(Arrays.equals(body, Files.readAllBytes(file.toPath())));

            int before = events.size();
            // With overwriteDownload false the request is accepted, but it fails because a file of
            // that name is already on disk. The file keeps its bytes.
            assertEquals(true, call(host, "fileDown", request));
            assertTrue(Host.runUntil(() -> eventsFor(host, url).size() > before, 10000));
            assertEquals("磁盘已有同名文件存在!", last(eventsFor(host, url), "data"));
            assertTrue(Arrays.equals(body, Files.readAllBytes(file.toPath())));

            // An error page is no file: 404 fails and saves nothing.
            String missing = base(server) + "/f/missing.bin";
            assertEquals(true, call(host, "fileDown", args("url", missing, "path", "down/", "fileName", "", "overwriteDownload", false)));
            assertTrue(Host.runUntil(() -> !eventsFor(host, missing).isEmpty(), 10000));
            // A 404 reply fails with "HTTP 404" as its data.
            assertEquals("HTTP 404", last(eventsFor(host, missing), "data"));
            assertFalse(new File(file.getParentFile(), "missing.bin").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void availableBytesComeFromStatFsAndTtyUsbPathListsNonHubDevices() throws Exception {
        Host host = start(false);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
        // With 100 blocks in all, 50 free and 40 available, the answer is 40 times the block size.
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, call(host, "getAvailableBytes", null));

        // devicePath drops 21 characters, as many as "/sys/bus/usb/devices/": a root of 20 gives paths below it.
        File root = new File(String.format("/tmp/usb%012d", Math.abs(System.nanoTime() % 1000000000000L)));
        try {
            // Class 09 devices are hubs and are left out. The ids come from busnum*1000+devnum:
            // bus 1, dev 5 gives 1005, and bus 1, dev 12 gives 1012. The folder 1-1:1.0 has no
            // attribute files.
            device(root, "usb1", "09", "1", "1");
            device(root, "usb1/1-1", "00", "1", "5");
            new File(root, "usb1/1-1/1-1:1.0").mkdirs();
            device(root, "usb1/1-2", "09", "1", "7");
            device(root, "usb1/1-2/1-2.1", "07", "1", "12");
            device(root, "2-1", "00", "2", "3");
            Map<Object, Object> found = new TreeMap<>();
            for (HashMap usb : new FileUtils().getTtyUsbPath(root, 0, null)) {
                found.put(usb.get("deviceId"), usb.get("devicePath"));
            }
            assertEquals("{1005=usb1/1-1, 1012=usb1/1-2/1-2.1}", found.toString());
        } finally {
            // Paths are sorted in reverse so each child is deleted before its folder.
            Files.walk(root.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    static void device(File root, String path, String deviceClass, String bus, String dev) throws Exception {
        File dir = new File(root, path);
        dir.mkdirs();
        // Each attribute goes in a file of its own, ending in a newline.
        String[][] files = {{"idVendor", "0416"}, {"idProduct", "5011"}, {"bDeviceClass", deviceClass}, {"busnum", bus}, {"devnum", dev}};
        for (String[] file : files) {
            Files.write(new File(dir, file[0]).toPath(), (file[1] + "\n").getBytes());
        }
    }

    @Test
    public void hardFeatureIsTheAndroidIdAndRunTimeTheElapsedTime() {
        Host host = start(false);
        host.setAndroidId("9774d56d682e549c");
        assertEquals("9774d56d682e549c", call(host, "getHardFeature", null));
        long before = (long) call(host, "getRunTime", null);
        // getRunTime is elapsedRealtime in ms, so advancing the clock by 5 s adds 5000.
        assertEquals(SystemClock.elapsedRealtime(), before);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(before + 5000, call(host, "getRunTime", null));
    }

    @Test
    public void keyBoardCallsSetAndClearAltFocusableIm() {
        Host host = start(false);
        assertTrue(host.call("lanrinor", "disableKeyBoard", null).replied);
        int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // disableKeyBoard sets FLAG_ALT_FOCUSABLE_IM on the activity window, and enableKeyBoard
        // clears it.
        assertEquals(flag, host.activity.getWindow().getAttributes().flags & flag);
        assertTrue(host.call("lanrinor", "enableKeyBoard", null).replied);
        assertEquals(0, host.activity.getWindow().getAttributes().flags & flag);
    }
}
