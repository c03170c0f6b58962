package com.zl.serial.port.zl_serial_port;

public final class R {
  private R() {}
}
