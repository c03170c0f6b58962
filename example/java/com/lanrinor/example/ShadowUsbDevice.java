package com.lanrinor.example;

import android.hardware.usb.UsbDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native half of UsbDevice.getDeviceId, which Robolectric leaves at 0: as Android's libusbhost
 * does, the device /dev/bus/usb/BBB/DDD has the id BBB * 1000 + DDD. Use it with
 * {@code @Config(shadows = ShadowUsbDevice.class)}.
 */
@Implements(UsbDevice.class)
public class ShadowUsbDevice {
    @Implementation
    protected static int native_get_device_id(String name) {
        String[] parts = name.split("/");
        return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
    }
}
