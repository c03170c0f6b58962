package com.example.system_android;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * 设备工具类，用于获取品牌、型号、序列号等信息
 */
public class DeviceUtils {

    /**
     * 检查是否有连接的副屏带有触摸能力
     * @param context 上下文
     * @return true(有触摸副屏) / false(无触摸副屏)
     */
    public static boolean isSecondaryDisplayTouchable(Context context) {
        // Whichever display getDisplays returns second is treated as the secondary one.
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display[] displays = displayManager.getDisplays();

        if (displays.length < 2) {
            return false; // 没有副屏
        }

        // 通过反射获取副屏 DisplayInfo 的 flags
        try {
            Display secondaryDisplay = displays[1]; // 取第一个副屏
            // getDisplayInfo(DisplayInfo) is not public API and is reached by reflection; it fills
            // the DisplayInfo it is given. A missing class, method or field, or an access failure,
            // falls through to false.
            Class<?> displayInfoClass = Class.forName("android.view.DisplayInfo");
            Object displayInfo = displayInfoClass.getConstructor().newInstance();
            Display.class
                    .getMethod("getDisplayInfo", displayInfoClass)
                    .invoke(secondaryDisplay, displayInfo);

            // 检查 flags 中的 0x10 位
            int flags = displayInfo.getClass().getField("flags").getInt(displayInfo);
            // Only this bit is tested, and all other flag bits are ignored.
            return (flags & Display.FLAG_ROUND) != 0;

        } catch (Exception e) {
            // 反射失败时视为不可触摸
        }
        return false;
    }

    /**
     * 获取连接的屏幕数量
     * @param context 上下文
     * @return 屏幕数量 (1:仅内屏, 2:内屏+副屏, ...)
     */
    public static int getDisplayNumber(Context context){
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display[] displays = displayManager.getDisplays();
        // The count includes the default display, so a lone built-in screen gives 1.
        return displays.length;
    }

    /**
     * 获取设备品牌
     * @return 设备品牌名称
     */
    public static String getBrand() {
        try {
            // An empty property or any reflection failure falls back to Build.BRAND.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String brand = (String) getMethod.invoke(systemPropertiesClass, "ro.product.brand");
            return TextUtils.isEmpty(brand) ? Build.BRAND : brand;
        } catch (Exception e) {
            return Build.BRAND;
        }
    }

    /**
     * 获取设备型号
     * @return 设备型号名称
     */
    public static String getModel() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String model = (String) getMethod.invoke(systemPropertiesClass, "ro.product.model");

            // 如果有附加的型号标识，追加
            String[] additionalKeys = {"ro.boot.hardware.sku", "ro.product.vendor.device"};
            for (String key : additionalKeys) {
                String additional = (String) getMethod.invoke(systemPropertiesClass, key);
                if (!TextUtils.isEmpty(additional)) {
                    model += ("-" + additional);
                    break;
                }
            }

            // This check runs after the suffix is added, so an empty model with sku "A" returns
            // "-A" rather than Build.MODEL.
            return TextUtils.isEmpty(model) ? Build.MODEL : model;
        } catch (Exception e) {
            return Build.MODEL;
        }
    }

    /**
     * 获取设备序列号
     * @return 设备序列号
     */
    public static String getSerialNumber() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String sn = (String) getMethod.invoke(systemPropertiesClass, "ro.serialno");
            // An empty property or any reflection failure falls back to Build.SERIAL.
            return TextUtils.isEmpty(sn) ? Build.SERIAL : sn;
        } catch (Exception e) {
            return Build.SERIAL;
        }
    }
}
