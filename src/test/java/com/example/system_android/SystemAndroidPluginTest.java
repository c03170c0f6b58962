/*
 * Drives SystemAndroidPlugin through the test Host on channel "system_android". Brand, model and
 * serial come from system properties that the test overrides between calls. Displays are counted,
 * and touch is checked on a second display that Host adds. The main looper is idled after each
 * flag change so the plug-in sees it.
 */
package com.example.system_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import com.lanrinor.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemAndroidPluginTest {
    private final Host host = new Host();

    private Object call(String method) {
        // Calls are made with null arguments, and only the reply's value is returned.
        return host.call("system_android", method, null).value;
    }

    @Test
    public void answersTheDeviceItRunsOn() {
        host.attach(new SystemAndroidPlugin());
        // Robolectric's device has no ro.serialno, so the serial falls back to Build.SERIAL.
        assertEquals("unknown", call("getSerialNumber"));
        // Overrides apply to the next call, so the plug-in does not need to be attached again.
        ShadowSystemProperties.override("ro.serialno", "SN42");
        ShadowSystemProperties.override("ro.boot.hardware.sku", "P2");
        assertEquals("robolectric", call("getBrand"));
        // Once the sku is set, the model reads as the device model, a hyphen and the sku:
        // "robolectric-P2".
        assertEquals("robolectric-P2", call("getModel"));
        assertEquals("SN42", call("getSerialNumber"));
        // A method the plug-in does not handle is answered as not implemented.
        assertEquals(true, host.call("system_android", "getVolume", null).notImplemented);
    }

    @Test
    public void countsDisplaysAndFindsATouchableSecondOne() {
        host.attach(new SystemAndroidPlugin());
        assertEquals(1, call("getDisplayNumber"));
        assertEquals(false, call("checkSecondaryTouch"));
        // With only the default display, neither touch check can find a second display.
        assertEquals(false, call("isSecondaryDisplayTouchable"));

        Display second = host.app.getSystemService(DisplayManager.class).getDisplay(Host.addPresentationDisplay());
        assertEquals(2, call("getDisplayNumber"));
        // A second display without flag 4 is still not reported by checkSecondaryTouch.
        assertEquals(false, call("checkSecondaryTouch"));
        shadowOf(second).setFlags(Display.FLAG_PRESENTATION | 4);
        // The main looper is idled so pending display changes are delivered before the next call
        // reads the flags.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call("checkSecondaryTouch"));
        // DeviceUtils reads bit 0x10 of the second display's DisplayInfo flags.
        assertEquals(false, call("isSecondaryDisplayTouchable"));
        shadowOf(second).setFlags(Display.FLAG_PRESENTATION | 0x10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call("isSecondaryDisplayTouchable"));
    }
}
