/*
 * Decides whether a non-default display has touch input. checkSecondaryTouch picks the non-default
 * display with the highest id, then isSecondaryDisplayTouchable tries three checks in order and
 * returns true on the first that passes: a display flag on API 30 and up, a reflective match of a
 * touchscreen's associated display id, and a comparison of each touchscreen's X and Y range with
 * the display's pixel size. Reflection failures are logged and count as no match, and the class
 * keeps no state.
 */
package com.example.system_android;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MultiDisplayTouchDetector {
    private static final String TAG = "TouchDetector";

    /**
     * 核心检测方法
     * @param context 应用上下文
     * @return 是否存在支持触摸的副屏
     */
    public static boolean checkSecondaryTouch(Context context) {
        // 1. 获取 DisplayManager 服务
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        // Without a DisplayManager no display can be inspected, so the answer is false.
        if (displayManager == null) return false;

        // 2. 获取副屏 Display
        Display secondaryDisplay = getSecondaryDisplay(context);
        if (secondaryDisplay == null) return false;

        // 3. 根据系统版本执行不同检测策略
        return isSecondaryDisplayTouchable(context, secondaryDisplay);
    }

    /**
     * 获取副屏 Display 对象
     */
    private static Display getSecondaryDisplay(Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        if (displayManager == null) return null;

        Display[] displays = displayManager.getDisplays();
        // One display or none means there is no secondary display to test.
        if (displays.length < 2) return null; // 没有副屏

        // 返回 ID 最大的非主屏 Display
        Display secondary = null;
        // Starting from MIN_VALUE lets the first non-default id win; for ids 0, 2 and 5 the loop
        // keeps 5, and if every display has the default id null is returned.
        int maxId = Integer.MIN_VALUE;
        for (Display d : displays) {
            int id = d.getDisplayId();
            if (id != Display.DEFAULT_DISPLAY && id > maxId) {
                maxId = id;
                secondary = d;
            }
        }
        return secondary;
    }

    /**
     * 检测副屏是否支持触摸
     * @param secondaryDisplay 副屏 Display 对象
     */
    private static boolean isSecondaryDisplayTouchable(Context context, Display secondaryDisplay) {
        Log.d(TAG,"开始检测触摸屏");
        int displayId = secondaryDisplay.getDisplayId();
        // Guards direct callers; through checkSecondaryTouch the display passed in never has the
        // default id.
        if (displayId == Display.DEFAULT_DISPLAY) return false; // 无副屏

        // 方案1: 通过 Display 标志位检测 (Android 11+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only this one flag is tested. If it is clear, the next check runs.
            if ((secondaryDisplay.getFlags() & Display.FLAG_PRIVATE) != 0) {
                Log.d(TAG,"通过API30+标志位检测到触摸屏");
                return true;
            }
        }

        // 方案2: 通过 InputManager 反射检测
        if (isTouchDeviceMappedToDisplay(displayId)) {
            Log.d(TAG,"通过反射检测到触摸设备映射");
            return true;
        }

        // 方案3: 比较触摸设备范围与副屏分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        secondaryDisplay.getMetrics(metrics);

        // 获取所有触摸设备
        int[] deviceIds = InputDevice.getDeviceIds();
        // Every touchscreen is checked, not only those tied to this display, so a built-in panel
        // with the same resolution also matches.
        for (int deviceId : deviceIds) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device != null &&
                    device.supportsSource(InputDevice.SOURCE_TOUCHSCREEN)) {

                // 获取设备范围
                InputDevice.MotionRange rangeX = device.getMotionRange(MotionEvent.AXIS_X);
                InputDevice.MotionRange rangeY = device.getMotionRange(MotionEvent.AXIS_Y);

                if (rangeX != null && rangeY != null) {
                    // 比较设备范围与副屏分辨率
                    if (Math.abs(rangeX.getMax() - metrics.widthPixels) < 50 &&
                            Math.abs(rangeY.getMax() - metrics.heightPixels) < 50) {
                        return true;
                    }
                }
            }
        }
        // No touchscreen matched by flag, association or size.
        return false;
    }

    /**
     * 通过反射检测输入设备映射
     */
    private static boolean isTouchDeviceMappedToDisplay(int displayId) {

        try {
            // 通过 Class.forName() 获取隐藏 API 的类
            Class<?> inputManagerClass = Class.forName("android.hardware.input.InputManager");

            Method getInstanceMethod = inputManagerClass.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is null.
            Object inputManagerInstance = getInstanceMethod.invoke(null);

            Method getInputDeviceIdsMethod = inputManagerClass.getMethod("getInputDeviceIds");
            int[] deviceIds = (int[]) getInputDeviceIdsMethod.invoke(inputManagerInstance);

            for (int deviceId : deviceIds) {
                InputDevice device = InputDevice.getDevice(deviceId);
                if (device != null) {
                    int sources = device.getSources();
                    if ((sources & InputDevice.SOURCE_TOUCHSCREEN) != 0) {
                        // getAssociatedDisplayId is looked up on the device's runtime class; if it
                        // is absent, the exception ends the whole loop and the method returns
                        // false.
                        Method getAssociatedDisplayIdMethod = device.getClass().getMethod("getAssociatedDisplayId");
                        int associatedDisplayId = (int) getAssociatedDisplayIdMethod.invoke(device);
                        if (associatedDisplayId == displayId) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "反射检测失败", e);
        }
        return false;
    }

    /**
     * 检查系统是否支持外置触摸（无法判断是那块屏幕）
     */
    private static boolean hasExternalTouchFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(
                "android.hardware.touchscreen.multitouch.external"
        );
    }
}
