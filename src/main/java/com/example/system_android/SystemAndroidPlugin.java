/*
 * Answers calls on the system_android method channel. onAttachedToEngine keeps the application
 * context and registers this object as the handler. onMethodCall forwards each known method name
 * to a static helper and replies with its value, and onDetachedFromEngine removes the handler.
 */
package com.example.system_android;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Device information: each method answers the DeviceUtils or MultiDisplayTouchDetector method of
 * the same name.
 */
public class SystemAndroidPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Set before any call can arrive; only the display and touch queries use it.
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "system_android");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getBrand":
                result.success(DeviceUtils.getBrand());
                break;
            case "getModel":
                result.success(DeviceUtils.getModel());
                break;
            case "getSerialNumber":
                result.success(DeviceUtils.getSerialNumber());
                break;
            case "getDisplayNumber":
                result.success(DeviceUtils.getDisplayNumber(context));
                break;
            case "isSecondaryDisplayTouchable":
                result.success(DeviceUtils.isSecondaryDisplayTouchable(context));
                break;
            case "checkSecondaryTouch":
                result.success(MultiDisplayTouchDetector.checkSecondaryTouch(context));
                break;
            // Any other method name is answered with notImplemented.
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clears the handler, so later calls on the channel no longer reach this plug-in.
        channel.setMethodCallHandler(null);
    }
}
