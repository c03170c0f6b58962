package com.zl.usb.serial.zl_usb_serial;

public final class R {
   private R() {
   }
}
