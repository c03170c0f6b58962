package com.zl.usb.serial.zl_usb_serial;

/**
 * ESC/POS commands that Print sends.
 */
class PrinterCommands {
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1B, 0x61, 0x02};
    public static final byte[] FEED_LINE = new byte[]{0x0A};
    // GS V 66 n: feed n lines, then cut the paper.
    public static final byte[] FEED_PAPER_AND_CUT = new byte[]{0x1D, 0x56, 0x42, 0x00};
}
