/*
 * Checks the plug-in from two sides: as an engine plug-in whose handler answers on the "lanrinor"
 * channel, and as an activity plug-in that must move to a recreated activity after a configuration
 * change. Each test first clears the static LanriNorPlugin.work, so state left by one test cannot
 * reach the next.
 */
package com.lanrinor.lanrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.lanrinor.example.Host;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanriNorPluginTest {

    @Test
    public void engineAttachAnswersOnTheLanrinorChannel() {
        LanriNorPlugin.work = null;
        BinaryMessenger messenger = new BinaryMessenger();
        new LanriNorPlugin().onAttachedToEngine(
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        // The handler is taken straight from the messenger, so calls reach the plug-in without a
        // running engine.
        MethodChannel.MethodCallHandler handler = messenger.getHandler("lanrinor");

        Host.Reply isShow = new Host.Reply();
        handler.onMethodCall(new MethodCall("isShow", null), isShow);
        assertEquals(false, isShow.value);

        Host.Reply unknown = new Host.Reply();
        // An unknown method name must be answered as not implemented rather than with an error or
        // silence.
        handler.onMethodCall(new MethodCall("noSuchMethod", null), unknown);
        assertTrue(unknown.notImplemented);
    }

    @Test
    public void aRecreatedActivityTakesOverWorkAndTheResultListeners() {
        LanriNorPlugin.work = null;
        LanriNorPlugin plugin = new LanriNorPlugin();
        Host host = new Host();
        host.attach(plugin);
        Host recreated = new Host();
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(recreated);
        // Returning true means a result listener was added to the new host on reattach, not only
        // to the first one.
        assertTrue(recreated.activityResult(1, Activity.RESULT_CANCELED, null));
        // The call goes in through the first host's channel, yet the flag must land on the
        // recreated activity's window.
        host.call("lanrinor", "disableKeyBoard", null);
        int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // Masking keeps only this one bit, so other window flags do not affect the check.
        assertEquals(flag, recreated.activity.getWindow().getAttributes().flags & flag);
    }
}
