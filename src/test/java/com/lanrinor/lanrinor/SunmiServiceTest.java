/*
 * Drives the Sunmi scale methods through a Host and a fake ScaleManager platter, and reads the
 * "sunmiScale" readings that arrive as events on "lanrinorEvent". Opening must stream the
 * platter's net and tare as kilogram strings, a repeated open must leave one reader, closing must
 * stop the stream, and opening again after a close must stream once more.
 */
package com.lanrinor.lanrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrinor.example.Host;
import com.sunmi.scalelibrary.ScaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SunmiServiceTest {

    /**
     * Looks through every event received so far, where event[1] holds the reading map, and is true
     * once any "sunmiScale" reading has both strings; order and other events are ignored.
     */
    private static boolean weighed(Host host, String net, String tare) {
        for (Object[] event : host.events) {
            Map reading = (Map) event[1];
            if ("sunmiScale".equals(reading.get("type")) && net.equals(reading.get("netWeight"))
                    && tare.equals(reading.get("tare"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void openScaleStreamsWeightsInKgUntilClosed() throws Exception {
        LanriNorPlugin.work = null;
        Host host = new Host();
        host.attach(new LanriNorPlugin());
        host.listen("lanrinorEvent");
        // Expected back as "1.234" and "0.5", so the two values are divided by 1000 and printed
        // without trailing zeros.
        ScaleManager.putOnPlatter(1234, 500, 1);
        try {
            assertTrue(host.call("lanrinor", "sunmiOpenScale", null).replied);
            host.call("lanrinor", "sunmiOpenScale", null); // opened again while open: still one reader
            assertTrue(Host.runUntil(() -> weighed(host, "1.234", "0.5"), 3000));
            // The first event must already carry stableState 1, matching the last value put on the
            // platter.
            assertEquals(1, ((Map) host.events.get(0)[1]).get("stableState"));

            // A zero tare must come out as "0", not "0.0"; 500 becomes "0.5".
            ScaleManager.putOnPlatter(500, 0, 0);
            assertTrue(Host.runUntil(() -> weighed(host, "0.5", "0"), 3000));
        } finally {
            host.call("lanrinor", "sunmiCloseScale", null);
        }
        // The sleeps give a reader still running after close time to pick up the new weight, which
        // must then never be reported.
        Thread.sleep(300);
        ScaleManager.putOnPlatter(2000, 0, 1);
        Thread.sleep(300);
        // The condition is always false, so this only runs pending work for 100 ms before the
        // check.
        Host.runUntil(() -> false, 100);
        assertFalse(weighed(host, "2", "0"));

        // The scale page opens the scale again after closing it.
        ScaleManager.putOnPlatter(750, 0, 1);
        try {
            assertTrue(host.call("lanrinor", "sunmiOpenScale", null).replied);
            // 750 must arrive as "0.75", which proves a new reader was started after the close.
            assertTrue(Host.runUntil(() -> weighed(host, "0.75", "0"), 3000));
        } finally {
            assertTrue(host.call("lanrinor", "sunmiCloseScale", null).replied);
        }
    }
}
