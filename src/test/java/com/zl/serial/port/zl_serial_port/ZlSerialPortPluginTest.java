/*
 * Tests the serial plug-in over a pty pair made by Host.serialPair: the plug-in opens ends[0], and
 * the test writes scale frames into ends[1] and reads back what the plug-in writes. Each test gets
 * a fresh Host listening on "zl_serial_event" and a fresh pair, and tearDown closes the port and
 * ends the helper processes. The checks cover open and close replies, the baud rate seen by stty,
 * the number of live reader threads, how each scale type cuts and reports frames, dropped events,
 * and the type and port listings.
 */
package com.zl.serial.port.zl_serial_port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrinor.example.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The plug-in opens one end of a socat pty pair; the test plays the scale on the other end. */
@RunWith(RobolectricTestRunner.class)
public class ZlSerialPortPluginTest {
    /**
     * Processes started for the pair are kept here so tearDown can destroy them.
     */
    private final List<Process> keep = new ArrayList<>();
    private Host host;
    private String[] ends;
    private FileOutputStream scale;
    private FileInputStream line;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.attach(new ZlSerialPortPlugin());
        host.listen("zl_serial_event");
        ends = Host.serialPair(keep);
        // Both streams use the test's end: scale feeds what the plug-in reads, and line receives
        // what the plug-in writes.
        scale = new FileOutputStream(ends[1]);
        line = new FileInputStream(ends[1]);
    }

    @After
    public void tearDown() throws IOException {
        // Closes whether or not the test already did; the reply is not checked here.
        call("closeSerialPort", null);
        scale.close();
        line.close();
        keep.forEach(Process::destroy);
    }

    @Test
    public void openedPortStreamsWeightsTakesCommandsAndCloses() throws Exception {
        assertEquals("运行中...", open("智崎").value);
        send("0.50kg");
        expect("0.50kg");
        assertEquals("0A0d", call("writeSerialPort", Map.of("str", "0A0d")).value);
        // Waits until both bytes are readable, so a single read gets them together.
        assertTrue(Host.runUntil(() -> queued() >= 2, 5000));
        byte[] got = new byte[8];
        assertEquals("\n\r", new String(got, 0, line.read(got), StandardCharsets.ISO_8859_1));
        close();
    }

    @Test
    public void queriesListTheTypesAndTheSerialNodes() throws Exception {
        assertEquals(Arrays.asList("智崎", "大华", "顶尖", "英泰"), call("getScaleType", null).value);
        // For each driver in /proc/tty/drivers whose last field is "serial", lists every node
        // starting with its name field; blank lines are dropped and both lists sorted, so order
        // does not matter.
        List<String> expected = Arrays.asList(sh("for r in $(awk '$NF==\"serial\"{print $(NF-3)}' /proc/tty/drivers);"
                + " do ls -d \"$r\"*; done 2>/dev/null").split("\n")).stream()
                .filter(s -> !s.isEmpty()).sorted().collect(Collectors.toList());
        List<?> found = (List<?>) call("findSerialPort", null).value;
        assertEquals(expected, found.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void openSetsTheRateAndCloseEndsTheReader() throws Exception {
        // Closing with nothing open must still give the usual close reply and leave no reader.
        close();
        // A path that does not exist must get this reply and start no reader thread.
        assertEquals("缺少权限", host.call("zl_serial_port", "openSerialPort",
                Map.of("name", ends[0] + "-none", "rate", 9600, "type", "智崎")).value);
        assertEquals(0, readers());

        assertEquals("运行中...", open("其他").value);
        // stty reads the speed from the plug-in's own end, showing that open set 9600.
        assertEquals("9600", sh("stty -F " + ends[0] + " speed"));
        assertEquals(1, readers());
        // Opening again while open releases the first port and ends its reader.
        assertEquals("运行中...", open("大华").value);
        assertEquals(1, readers());
        close();
        // A second close on a closed port must give the same reply.
        close();
    }

    @Test
    public void aChunkReadAsTheListenerCancelsOrWithNoListenerIsDropped() throws Exception {
        open("智崎");
        send("0.70kg");
        pause(); // posted by the reader, not yet delivered
        // The listener is cancelled before the posted chunk is delivered; that event must not
        // arrive.
        host.cancel("zl_serial_event");
        Host.runUntil(() -> false, 100);
        close();
        // This open happens after the cancel, so its chunk is read with no listener and must also
        // be dropped.
        open("其他");
        send("AB");
        pause();
        Host.runUntil(() -> false, 100);
        assertEquals(0, host.events.size());
    }

    @Test
    public void framesFollowTheScaleType() throws Exception {
        open("智崎");
        // For this type "KG" comes out in lower case; the repeated same weight and "st," give no
        // event of their own, and only the next weight does.
        send("0.50KG");
        expect("0.50kg");
        send("0.50kg");
        pause();
        send("st,");
        pause();
        send("1.20kg");
        expect("1.20kg");
        close();

        open("大华");
        // This frame is split over two chunks and joined until "\n\r", which is dropped while the
        // inner "\r\n" is kept.
        send("ST\r\n+01");
        pause();
        send(".234kg\n\r");
        expect("ST\r\n+01.234kg");
        // Two frames in one chunk must give two events in order.
        send("1.0kg\n\r2.0kg\n\r");
        expect("1.0kg", "2.0kg");
        close();

        open("英泰");
        // Here "\r\n" ends the frame, so the earlier "\n\r" stays inside the value.
        send("1.5\n\r2.5\r\n");
        expect("1.5\n\r2.5");
        close();

        open("顶尖");
        // The expected values drop a leading "U" or "ST" and the trailing "kg" but keep the space,
        // giving "001.234" and " 01.2500".
        send("U001.234kg");
        expect("001.234");
        send("ST 01.2500kg");
        expect(" 01.2500");
        close();

        open("其他");
        // Text is lower-cased, and the same value sent twice gives two events, unlike the first
        // type above.
        send("AB");
        expect("ab");
        send("AB");
        expect("ab");
    }

    private Host.Reply call(String method, Object arguments) {
        return host.call("zl_serial_port", method, arguments);
    }

    /** Closes and waits for the reading thread to end, so that it never reads a port opened later. */
    private void close() {
        assertEquals("关闭", call("closeSerialPort", null).value);
        // Up to 5000 ms for every reader thread to end.
        assertTrue(Host.runUntil(() -> readers() == 0, 5000));
    }

    private Host.Reply open(String type) {
        return call("openSerialPort", Map.of("name", ends[0], "rate", 9600, "type", type));
    }

    private void send(String text) throws IOException {
        scale.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Lets a chunk that gives no event reach the plug-in before the next one is sent. */
    private static void pause() throws InterruptedException {
        // A fixed 300 ms, so the chunk's arrival before the next send depends on timing.
        Thread.sleep(300);
    }

    /** Waits for the events, checks them, and forgets them. */
    private void expect(String... values) {
        // The wait result is ignored, so a timeout shows up as the list mismatch below.
        Host.runUntil(() -> host.events.size() >= values.length, 5000);
        assertEquals(Arrays.asList(values), host.events.stream().map(e -> e[1]).collect(Collectors.toList()));
        // Clearing makes the next call compare only events that arrive after this one.
        host.events.clear();
    }

    private int queued() {
        try {
            // Bytes the plug-in has written that the test has not read yet.
            return line.available();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static long readers() {
        // Counts live threads in the whole JVM whose class is named ReadThread, matching by simple
        // name only.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals("ReadThread") && t.isAlive()).count();
    }

    private static String sh(String script) throws Exception {
        Process p = new ProcessBuilder("sh", "-c", script).start();
        // The output is read before waitFor so a full pipe cannot block the child; trim drops the
        // trailing newline, so "9600" compares directly.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }
}
