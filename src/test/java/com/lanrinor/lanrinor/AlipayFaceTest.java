/*
 * Tests the face-pay calls on channel "lanrinor" against a Zoloz test double. Its log lines under
 * tag "Zoloz" show what the plug-in handed it, and its verify answer is set for each call.
 * faceInit stores the merchant ids that getMetanfo and getfToken then use. Each reply is awaited
 * for up to 2000 ms because it may arrive later than the call. The After method clears the verify
 * answer so the next test starts without one.
 */
package com.lanrinor.lanrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.lanrinor.example.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayFaceTest {
    private Host host;

    @Before
    public void attach() {
        // Work is static, so it is cleared before a fresh plug-in is attached.
        LanriNorPlugin.work = null;
        host = new Host();
        host.attach(new LanriNorPlugin());
    }

    @After
    public void notPaid() {
        Zoloz.setVerifyAnswer(null);
    }

    private Host.Reply call(String method, Object arguments) {
        Host.Reply reply = host.call("lanrinor", method, arguments);
        // The test fails with the method name when no reply arrives within 2000 ms.
        assertTrue(method, Host.runUntil(() -> reply.replied, 2000));
        return reply;
    }

    private String log() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Zoloz");
        // Returns the latest Zoloz log line, or "" when there is none.
        return items.isEmpty() ? "" : items.get(items.size() - 1).msg;
    }

    private Map faceInit() {
        Map<String, Object> ids = new HashMap<>();
        // The keys are those the plug-in reads, including lowercase "appid". Each value is its key
        // plus "-1", so the log line "appId=appid-1" shows how the plug-in renames that key.
        for (String key : new String[]{"appid", "partnerId", "merchantId", "deviceNum", "alipayStoreCode", "brandCode", "storeCode"}) {
            ids.put(key, key + "-1");
        }
        assertEquals(true, call("faceInit", ids).value);
        return ids;
    }

    @Test
    public void faceInitInstallsMetaInfoAndUnInit() throws Exception {
        // Uninit before any init still answers true and logs nothing.
        assertEquals(true, call("faceUnInit", null).value);
        assertEquals("", log());

        faceInit();
        assertTrue(log(), log().contains("appId=appid-1"));
        assertTrue(log(), log().contains("alipayStoreCode=alipayStoreCode-1"));

        Map meta = (Map) call("getMetanfo", null).value;
        assertEquals(true, meta.get("result"));
        // metaInfo arrives as JSON text that carries the ids set by faceInit.
        JSONObject info = new JSONObject((String) meta.get("metaInfo"));
        assertEquals("appid-1", info.getString("appId"));
        assertEquals("partnerId-1", info.getString("partnerId"));
        assertEquals("storeCode-1", info.getString("storeCode"));

        assertEquals(true, call("faceUnInit", null).value);
        assertEquals("uninstalled", log());
    }

    private Map fToken(Map answer) {
        Zoloz.setVerifyAnswer(answer);
        Map<String, Object> args = new HashMap<>();
        args.put("zimId", "zim1");
        // The key is spelled "protocal" as the plug-in reads it. The log shows the value handed on
        // as zim.init.resp.
        args.put("protocal", "pid1");
        args.put("smileMode", 1);
        return (Map) call("getfToken", args).value;
    }

    private static Map answer(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getfTokenTellsEachCodeAndGivesTheFtokenOnSuccess() {
        faceInit();
        // A null verify answer stands for the user leaving: result is false, ftoken is "" and msg
        // is TXT_EXIT.
        Map left = fToken(null);
        assertEquals(false, left.get("result"));
        assertEquals("", left.get("ftoken"));
        assertEquals(AlipayFace.TXT_EXIT, left.get("msg"));
        assertTrue(log(), log().contains("verify zim1") && log().contains("zim.init.resp=pid1"));

        // Code 1004 maps to TXT_TIMEOUT and 1005 to TXT_OTHER_PAY. Other codes give TXT_OTHER with
        // any subCode in brackets, for example "(SYSTEM_ERROR)".
        assertEquals(AlipayFace.TXT_TIMEOUT, fToken(answer("code", "1004")).get("msg"));
        assertEquals(AlipayFace.TXT_OTHER_PAY, fToken(answer("code", "1005")).get("msg"));
        assertEquals(AlipayFace.TXT_OTHER + "(SYSTEM_ERROR)", fToken(answer("code", "2002", "subCode", "SYSTEM_ERROR")).get("msg"));
        // Code 1000 with no ftoken still fails with TXT_OTHER, so success needs both the code and
        // the token.
        Map noToken = fToken(answer("code", "1000"));
        assertEquals(false, noToken.get("result"));
        assertEquals(AlipayFace.TXT_OTHER, noToken.get("msg"));

        Map paid = fToken(answer("code", "1000", "ftoken", "FT-42"));
        assertEquals(true, paid.get("result"));
        assertEquals("FT-42", paid.get("ftoken"));
    }
}
