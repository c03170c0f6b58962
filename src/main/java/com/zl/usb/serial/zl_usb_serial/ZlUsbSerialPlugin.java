/*
 * Bridges the Flutter channel "zl_usb_serial" to a USB printer. openSerialPort looks up the device
 * with the given id, claims the first interface that has a bulk OUT endpoint, and keeps the
 * connection, interface and endpoint in fields. Every other method name goes to the inherited
 * print, which sends its bytes through write_ as bulk transfers on that endpoint. closeSerialPort
 * and detaching from the engine release the interface and close the connection. Printing needs a
 * successful open first, because write_ uses the connection field as it stands.
 */
package com.zl.usb.serial.zl_usb_serial;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * ESC/POS printing on a USB printer: the print methods of WriteCallBack, written to the bulk OUT
 * endpoint of the device that openSerialPort opened.
 */
public class ZlUsbSerialPlugin extends WriteCallBack implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context context;
    /**
     * A successful open sets connection, usbInterface and endpoint together. close nulls only
     * connection, so the other two keep their last values.
     */
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zl_usb_serial");
        // The handler registered here is removed again in onDetachedFromEngine.
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openSerialPort":
                // deviceId is the one lanrinor's getTtyUsbPath reports: busnum * 1000 + devnum.
                result.success(open(Integer.parseInt(String.valueOf((Object) call.argument("deviceId")))));
                break;
            case "closeSerialPort":
                close();
                result.success(null);
                break;
            default:
                // Every other method name, unknown ones included, goes to print, which answers the
                // result itself.
                print(call, result);
                break;
        }
    }

    /**
     * False when the device is absent, not permitted, has no bulk OUT endpoint or can't be claimed.
     */
    private boolean open(int deviceId) {
        // Closing first means a reopen releases the previous device before a new one is claimed.
        // If the search then fails, the plug-in is left with no connection at all.
        close();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // A device without permission is skipped as if it were absent, because open never asks
            // for permission.
            if (device.getDeviceId() != deviceId || !usbManager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    // The first bulk OUT endpoint in interface and endpoint order wins. The search
                    // ends there even when opening or claiming fails, so other interfaces are not
                    // tried.
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        UsbDeviceConnection conn = usbManager.openDevice(device);
                        if (conn == null) {
                            return false;
                        }
                        // Passing true for force lets the claim detach a kernel driver bound to
                        // the interface.
                        if (!conn.claimInterface(intf, true)) {
                            conn.close();
                            return false;
                        }
                        connection = conn;
                        usbInterface = intf;
                        endpoint = ep;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    @Override
    public void write_(byte[] b) {
        // The whole array goes out in one bulk transfer with a 3000 ms timeout.
        connection.bulkTransfer(endpoint, b, b.length, 3000);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The interface is released before the handler is removed, so a late call cannot find a
        // half-closed connection.
        close();
        channel.setMethodCallHandler(null);
    }
}
