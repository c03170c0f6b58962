package com.zl.serial.port.zl_serial_port;

/**
 * Hex text to bytes for the commands written to the serial port.
 */
public class ByteUtils {

    /**
     * Two hex digits a byte, either case: "0A0d" gives {0x0A, 0x0D}.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
