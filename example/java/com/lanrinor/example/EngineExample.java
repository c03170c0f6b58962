/*
 * Runs a scripted session against the four plug-ins inside Robolectric: run sets up the terminal's
 * devices once, then passes each script line to deliver. deliver fills ${name} placeholders from
 * the values map that setUpDevices filled, sends the call through the Host, runs the main looper
 * until a reply arrives, and prints the reply, the events gathered meanwhile and any bytes the USB
 * printer received. The shown counter and the drained connection carry over between calls, so each
 * line prints only what is new since the previous one. The serial scale feeder is built during
 * setup but starts only with the first serial-port call.
 */
package com.lanrinor.example;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.example.system_android.SystemAndroidPlugin;
import com.lanrinor.lanrinor.LanriNorPlugin;
import com.sun.net.httpserver.HttpServer;
import com.sunmi.scalelibrary.ScaleManager;
import com.zl.serial.port.zl_serial_port.ZlSerialPortPlugin;
import com.zl.usb.serial.zl_usb_serial.ZlUsbSerialPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The start: plays the Flutter engine for the four plug-ins under Robolectric. It attaches them to
 * the stand-in messenger and an activity, sets up the terminal's devices, then reads calls from a
 * file (one a line: channel, method, JSON arguments; ${...} names a value made here) and prints
 * each reply and each event.
 * Run: mvn -B test -Dtest=EngineExample [-Dcalls=path]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbDevice.class, ShadowFdImageDecoder.class})
public class EngineExample {
    // Serves as both the messenger and the activity binding; every call and event goes through
    // this one instance.
    private final Host host = new Host();
    // Maps a placeholder name to its text; filled in setUpDevices and substituted into each script
    // line before it is parsed.
    private final Map<String, String> values = new HashMap<>();
    // Kept as a field so showPrinted can read its private connection field by reflection.
    private final ZlUsbSerialPlugin usbPlugin = new ZlUsbSerialPlugin();
    // Filled by the drain thread and emptied by showPrinted; both sides lock on this object.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The connection that already has a reader thread, so each connection is drained only once.
    private UsbDeviceConnection drained;
    // Created in setUpDevices and started at most once, by deliver.
    private Thread scale;
    // Index of the first event not yet printed; earlier events were printed on an earlier pass.
    private int shown;

    @Test
    public void run() throws Exception {
        Host.logToStdout();
        List<Process> processes = new ArrayList<>();
        // Port 0 lets the system pick a free port on loopback; the real port is read back after
        // start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try {
            setUpDevices(processes, server);
            host.attach(new LanriNorPlugin());
            host.attach(new ZlSerialPortPlugin());
            host.attach(usbPlugin);
            host.attach(new SystemAndroidPlugin());
            // Events are recorded only on channels listened to here, and the Host throws if one
            // arrives off the main thread.
            host.listen("lanrinorEvent");
            host.listen("zl_serial_event");
            // The script path comes from the calls system property, with example/calls.txt as the
            // default; all lines are read up front.
            for (String line : Files.readAllLines(new File(System.getProperty("calls", "example/calls.txt")).toPath())) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    deliver(line);
                }
            }
        } finally {
            // Runs even when a call throws, so neither the HTTP server nor the socat process
            // outlives the test.
            server.stop(0);
            processes.forEach(Process::destroy);
        }
    }

    private void setUpDevices(List<Process> processes, HttpServer server) throws Exception {
        Host.addPresentationDisplay();
        host.allowDisplayAndStorage();
        host.setAndroidId("5f2a9c01d4e6b7a8");
        host.addPrinterService();
        // With ShadowUsbDevice, the path /dev/bus/usb/001/005 yields the id 1 * 1000 + 5 = 1005,
        // which scripts reach as ${usbDeviceId}.
        values.put("usbDeviceId", String.valueOf(host.addUsbPrinter().getDeviceId()));
        ScaleManager.putOnPlatter(1234, 100, 1);

        // A 120 by 60 black image with a white 100 by 40 rectangle starting at (10, 10), saved as
        // a PNG temp file whose path becomes ${image}.
        BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 10; x < 110; x++) {
            for (int y = 10; y < 50; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        File png = File.createTempFile("logo", ".png");
        ImageIO.write(image, "png", png);
        byte[] pngBytes = Files.readAllBytes(png.toPath());
        values.put("image", png.getPath());
        // Every path answers 200 with the same PNG bytes and their exact length, so any URL under
        // ${http} serves the image.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, pngBytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(pngBytes);
            }
        });
        server.start();
        values.put("http", "http://127.0.0.1:" + server.getAddress().getPort());

        // serial[0] is the end the plug-in is told to open; the feeder writes to serial[1], and
        // socat carries those bytes across.
        String[] serial = Host.serialPair(processes);
        values.put("serialPort", serial[0]);
        // The serial scale starts weighing when the serial plug-in is first called.
        scale = new Thread(() -> {
            // The two frames alternate by i % 2, one every 400 ms, each ended by "\n\r"; the loop
            // ends only when a write or the sleep throws.
            String[] frames = {"ST,GS,+001.250kg", "ST,GS,+002.500kg"};
            try (FileOutputStream line = new FileOutputStream(serial[1])) {
                for (int i = 0; ; i++) {
                    line.write((frames[i % 2] + "\n\r").getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(400);
                }
            } catch (Exception e) {
                Log.i("EngineExample", "scale feeder stopped: " + e);
            }
        });
        // A daemon thread, so the endless feeder does not keep the JVM alive after the test.
        scale.setDaemon(true);
    }

    /** One call: delivered on the main thread, then posted work runs until the reply and a little more. */
    private void deliver(String line) throws Exception {
        // Placeholders that have no value stay in the line unchanged.
        for (Map.Entry<String, String> value : values.entrySet()) {
            line = line.replace("${" + value.getKey() + "}", value.getValue());
        }
        // Splitting into at most three parts keeps spaces inside the JSON arguments in the third
        // part. A line needs at least a channel and a method: "system_android getBrand" gives two
        // parts and null arguments.
        String[] parts = line.trim().split("\\s+", 3);
        // Thread.start may be called only once, so the NEW check starts the feeder on the first
        // zl_serial_port call and never again.
        if (parts[0].equals("zl_serial_port") && scale.getState() == Thread.State.NEW) {
            scale.start();
        }
        // Wrapping the text in brackets lets a bare scalar such as 5 or "x" parse, as well as an
        // object or array.
        Object arguments = parts.length > 2 ? toJava(new JSONArray("[" + parts[2] + "]").get(0)) : null;
        System.out.println("> " + parts[0] + " " + parts[1] + (arguments == null ? "" : " " + arguments));
        Host.Reply reply = host.call(parts[0], parts[1], arguments);
        // Waits up to 1000 ms for the reply, then 300 ms more for events that follow it; events
        // print during both waits, and a call that never replies prints "(no reply)".
        Host.runUntil(() -> {
            printEvents();
            return reply.replied;
        }, 1000);
        Host.runUntil(() -> {
            printEvents();
            return false;
        }, 300);
        System.out.println("< " + reply);
        showPrinted();
    }

    /** What reached the USB printer since the last call, drained from the connection the plug-in opened. */
    private void showPrinted() {
        // Stays null until the plug-in has opened the printer.
        UsbDeviceConnection connection = ReflectionHelpers.getField(usbPlugin, "connection");
        if (connection != null && connection != drained) {
            drained = connection;
            // The reader thread appends to printed in the background until the stream ends.
            Host.drain(shadowOf(connection).getOutgoingDataStream(), printed);
        }
        // The pipe wakes its reader about once a second: wait until nothing more arrives.
        for (int size = -1; connection != null && size != printed.size(); ) {
            size = printed.size();
            Host.runUntil(() -> false, 1100);
        }
        // Uses the same lock as the drain thread's writes, so no bytes arrive between toByteArray
        // and reset.
        synchronized (printed) {
            if (printed.size() > 0) {
                byte[] bytes = printed.toByteArray();
                printed.reset();
                StringBuilder hex = new StringBuilder();
                // Only the first 32 bytes are shown in hex; longer output is marked with "...".
                for (int i = 0; i < Math.min(bytes.length, 32); i++) {
                    hex.append(String.format("%02x ", bytes[i]));
                }
                System.out.println("  usb printer received " + bytes.length + " bytes: " + hex + (bytes.length > 32 ? "..." : ""));
            }
        }
    }

    private void printEvents() {
        // Moves shown past each printed event, so an event prints once even though this runs on
        // every looper pass.
        for (; shown < host.events.size(); shown++) {
            Object[] event = host.events.get(shown);
            System.out.println("  event " + event[0] + ": " + event[1]);
        }
    }

    /** JSON as the engine's codec gives it: objects Maps, arrays Lists, whole numbers Integers. */
    private static Object toJava(Object json) throws Exception {
        // Objects are converted key by key and arrays item by item, recursively.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // A Long that fits in an int becomes an Integer: 7L gives 7, while 5000000000L stays a
        // Long.
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        // JSONObject.NULL becomes Java null; strings, booleans, doubles and Integers pass through
        // unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
