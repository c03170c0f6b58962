/*
 * Bridges Flutter method-channel calls to the Print helpers. A subclass supplies write_, which
 * receives every byte array bound for the printer, and print dispatches on the call's method name.
 * Most methods first check one required argument key and answer invalid_argument if it is missing.
 * A known method otherwise gets success(null) after its Print helper returns, and an unknown name
 * gets notImplemented.
 */
package com.zl.usb.serial.zl_usb_serial;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

abstract class WriteCallBack {
    /**
     * Receives each command or data block in the order the Print helpers produce it; the bytes
     * must reach the printer in that order for the ESC/POS stream to stay valid.
     */
    public abstract void write_(byte[] b);

    public void print(MethodCall call, MethodChannel.Result result) {
        // The arguments are read as a map of named values.
        Map arguments = call.arguments();
        String method = call.method;

        switch(method) {
            case "printLeftRight":
                if (arguments.containsKey("string1")) {
                    // Only string1 is checked; string2 and size must also be present, with size an
                    // integer, because they are cast and unboxed as they are.
                    Print.printLeftRight(this, (String)arguments.get("string1"), (String)arguments.get("string2"), (Integer)arguments.get("size"));
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'string1' not found", null);
                }
                break;
            case "printCustom":
                if (arguments.containsKey("message")) {
                    Print.printCustom(this, (String)arguments.get("message"), (Integer)arguments.get("size"), (Integer)arguments.get("align"));
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            case "writeBytes":
                if (arguments.containsKey("message")) {
                    // The Dart side must pass raw bytes (a Uint8List arrives as byte[]), which are
                    // forwarded unchanged.
                    Print.writeBytes(this, (byte[])arguments.get("message"));
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            case "paperCut":
                Print.paperCut(this);
                result.success(null);
                break;
            case "printImage":
                if (arguments.containsKey("pathImage")) {
                    Print.printImage(this, (String)arguments.get("pathImage"));
                    // Success is reported even when the file could not be decoded, since
                    // Print.printImage only logs that case.
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'pathImage' not found", null);
                }
                break;
            case "printQRcode":
                if (arguments.containsKey("textToQR")) {
                    Print.printQRcode(this, (String)arguments.get("textToQR"));
                    // As with images, a QR encoding failure is only logged inside
                    // Print.printQRcode, so success is still reported.
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'textToQR' not found", null);
                }
                break;
            case "writeString":
                if (arguments.containsKey("message")) {
                    Print.writeString(this, (String)arguments.get("message"));
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            case "printNewLine":
                Print.printNewLine(this);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }

    }
}
