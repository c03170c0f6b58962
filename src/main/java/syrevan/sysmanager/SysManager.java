/*
 * Declares a device-information API: a static factory that takes an Android Context, string
 * getters for merchant, user, device and system details, and a backup flag plus a full-screen flag
 * that can be read and set. Every body, the constructor included, throws RuntimeException, so any
 * call fails at run time.
 */
package syrevan.sysmanager;

import android.content.Context;

public class SysManager {

    /**
     * Package-private, so code outside this package can only get an instance through getInstance.
     */
    SysManager() {
        throw new RuntimeException("Stub!");
    }

    public static SysManager getInstance(Context context) {
        throw new RuntimeException("Stub!");
    }

    public String getSysMerchantId() {
        throw new RuntimeException("Stub!");
    }

    public String getSysMerchantName() {
        throw new RuntimeException("Stub!");
    }

    public String getSysUserMode() {
        throw new RuntimeException("Stub!");
    }

    public String getSysPhoneNumber() {
        throw new RuntimeException("Stub!");
    }

    public String getSysDeviceId() {
        throw new RuntimeException("Stub!");
    }

    public boolean isBackupEnabled() {
        throw new RuntimeException("Stub!");
    }

    public String getSysVersion() {
        throw new RuntimeException("Stub!");
    }

    public String getSysSn() {
        throw new RuntimeException("Stub!");
    }

    public void setFullScreenEnabled(boolean enabled) {
        throw new RuntimeException("Stub!");
    }

    public boolean isFullScreenEnabled() {
        throw new RuntimeException("Stub!");
    }
}
