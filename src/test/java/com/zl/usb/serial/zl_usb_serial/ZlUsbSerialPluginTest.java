package com.zl.usb.serial.zl_usb_serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrinor.example.Host;
import com.lanrinor.example.ShadowUsbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbDevice.class)
public class ZlUsbSerialPluginTest {
    private final Host host = new Host();
    private final ByteArrayOutputStream got = new ByteArrayOutputStream();

    private String call(String method, Object arguments) {
        return host.call("zl_usb_serial", method, arguments).toString();
    }

    /** The next n bytes that reached the printer. */
    private byte[] take(int n) {
        assertTrue(Host.runUntil(() -> { synchronized (got) { return got.size() >= n; } }, 5000));
        synchronized (got) {
            byte[] bytes = got.toByteArray();
            got.reset();
            return bytes;
        }
    }

    /** Reads an ESC/POS 24-dot raster back into rows of dots (1 = black), checking its frame. */
    private static int[][] raster(byte[] d) {
        assertArrayEquals(new byte[]{27, 64, 27, 97, 1, 27, 51, 24}, Arrays.copyOf(d, 8));
        int w = d[11] & 0xFF, band = w * 3 + 6, bands = (d.length - 11) / band;
        int[][] dots = new int[bands * 24][w];
        for (int b = 0; b < bands; b++) {
            int at = 8 + b * band;
            assertArrayEquals(new byte[]{27, 42, 33, (byte) w, 0}, Arrays.copyOfRange(d, at, at + 5));
            assertEquals(10, d[at + band - 1]);
            for (int i = 0; i < w * 24; i++) {
                dots[b * 24 + i % 24][i / 24] = d[at + 5 + i / 8] >> (7 - i % 8) & 1;
            }
        }
        assertArrayEquals(new byte[]{27, 51, 30}, Arrays.copyOfRange(d, 8 + bands * band, d.length));
        return dots;
    }

    @Test
    public void printsOnTheOpenedUsbPrinter() throws Exception {
        host.addUsbPrinter();
        ZlUsbSerialPlugin plugin = new ZlUsbSerialPlugin();
        host.attach(plugin);
        assertEquals("success true", call("openSerialPort", Map.of("deviceId", "1005")));
        UsbDeviceConnection connection = ReflectionHelpers.getField(plugin, "connection");
        Host.drain(shadowOf(connection).getOutgoingDataStream(), got);

        assertEquals("success null", call("printCustom", Map.of("message", "小计", "size", 1, "align", 2)));
        assertEquals("success null", call("printLeftRight", Map.of("string1", "A", "string2", "B", "size", 3)));
        assertEquals("success null", call("printNewLine", null));
        assertEquals("success null", call("paperCut", null));
        assertEquals("success null", call("writeString", Map.of("message", "计")));
        assertEquals("success null", call("writeBytes", Map.of("message", new byte[]{1, 2})));
        // ESC ! mode, ESC a alignment, GBK text (小 D0A1, 计 BCC6), LF; GS V 66 0 feeds and cuts.
        String leftRight = "\u001b!\u0010\u001ba\u0001A" + " ".repeat(29) + "B " + System.lineSeparator();
        byte[] expected = ("\u001b!\u0008\u001ba\u0002\u00d0\u00a1\u00bc\u00c6\n" + leftRight
                + "\n\u001dVB\u0000\u00bc\u00c6\u0001\u0002").getBytes("ISO-8859-1");
        assertArrayEquals(expected, take(expected.length));

        // A 250x250 code: eleven bands of 24 dots, read back into the same text.
        assertEquals("success null", call("printQRcode", Map.of("textToQR", "NO.20240501-0007")));
        int[][] qr = raster(take(8 + 11 * 756 + 3));
        int[] pixels = new int[qr.length * 250];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = qr[i / 250][i % 250] == 1 ? Color.BLACK : Color.WHITE;
        }
        assertEquals("NO.20240501-0007", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(250, qr.length, pixels)))).getText());

        // 500x48 is scaled to 250x24: one band 250 dots wide (the default graphics mode decodes no pixels).
        File file = File.createTempFile("receipt", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(500, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("success null", call("printImage", Map.of("pathImage", file.getPath())));
        int[][] dots = raster(take(8 + 756 + 3));
        assertEquals(24, dots.length);
        assertEquals(250, dots[0].length);
        assertEquals("success null", call("closeSerialPort", null));
    }

    @Test
    public void refusesMissingArgumentsUnknownMethodsAndAbsentDevices() {
        UsbDevice printer = host.addUsbPrinter();
        host.attach(new ZlUsbSerialPlugin());
        for (String method : new String[]{"printCustom", "printLeftRight", "writeString", "writeBytes", "printQRcode", "printImage"}) {
            assertEquals("invalid_argument", host.call("zl_usb_serial", method, Map.of()).errorCode);
        }
        assertEquals("notImplemented", call("printBarcode", Map.of()));
        assertEquals("success false", call("openSerialPort", Map.of("deviceId", "1006")));
        shadowOf(host.app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(printer, false);
        assertEquals("success false", call("openSerialPort", Map.of("deviceId", "1005")));
    }
}
