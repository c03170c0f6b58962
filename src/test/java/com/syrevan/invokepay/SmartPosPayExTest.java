/*
 * Checks that every SmartPosPayEx entry point, called from an Activity or a Fragment, starts the
 * payment app for a result with action "cn.calmero.pos.PayExScreen", its own request code and
 * exactly the expected string extras. A second identical call within 1000 ms must throw
 * APIException and start nothing. A table pairs each call with its request code and a compact key
 * list that the test expands into expected extras, filling generated reqId values from the intent
 * itself. A second test checks that SmartPosApi copies JSON fields into extras under its request
 * codes.
 */
package com.syrevan.invokepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import cn.calmero.exception.APIException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmartPosPayExTest {
    /**
     * Lets calls that throw the checked APIException sit in the table and be passed to
     * assertThrows.
     */
    interface Call { void run() throws APIException; }

    /**
     * Robolectric's shadow of this activity records every intent started for a result, and
     * started() reads them from there.
     */
    private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

    /** The payment app is asked for action PayExScreen under code with exactly these extras. */
    private void started(int code, Map<String, String> extras) {
        // Consumes the recorded intent, so the final null check proves this call started exactly
        // one activity.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("cn.calmero.pos.PayExScreen", r.intent.getAction());
        assertEquals(code, r.requestCode);
        Bundle b = r.intent.getExtras();
        // Equal key sets mean no extra is missing and none is added; values are read with
        // getString, so each must be a String.
        assertEquals(extras.keySet(), b.keySet());
        for (String k : extras.keySet()) assertEquals(k, extras.get(k), b.getString(k));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void eachCallStartsThePaymentAppAtMostOncePerSecond() throws Exception {
        Fragment f = new Fragment();
        // commitNow attaches the fragment at once; the fragment rows then expect their intents on
        // the activity's shadow.
        a.getFragmentManager().beginTransaction().add(f, "pay").commitNow();
        // The calls pass the values of v; a row gives the action, then every key the intent must
        // carry, valued as in v or after "=" (reqId is checked against the clock).
        Map<String, String> v = map("transAmount 12 totalAmount 12 acquId aq paymentId pm packageName pk orderNo no "
                + "orderId no orderDesc ds orderDes ds userName us pwd pw txnId tx orgTransId tx apiVersion 4.0.2 appId "
                + a.getPackageName());
        // Reused key lists; the leading spaces let them be appended, so "pay " + amount reads "pay
        // transAmount totalAmount apiVersion appId reqId".
        String amount = "transAmount totalAmount apiVersion appId reqId", order = " packageName orderNo orderDesc";
        String voids = " txnId orgTransId packageName orderNo orderId apiVersion appId reqId", id = " apiVersion appId reqId";
        // Each row holds the call, the request code it must use, and the key list described above.
        Object[][] rows = {
            {(Call) () -> SmartPosPayEx.sale(a, "12", true, false), 1, "pay " + amount + " extMemberFlag=1 showErrorPage=0"},
            {(Call) () -> SmartPosPayEx.sale(a, "12", "pk", "no", "ds", false, true), 3,
                "pay " + amount + order + " orderId extMemberFlag=0 showErrorPage=1"},
            {(Call) () -> SmartPosPayEx.balance(a, "aq", "pm"), 2, "balance acquId paymentId apiVersion"},
            {(Call) () -> SmartPosPayEx.fixedSale(a, "12", "aq", "pm", "pk", "no", "ds", true, true), 4,
                "pay acquId paymentId orderId " + amount + order + " extMemberFlag=1 showErrorPage=1"},
            {(Call) () -> SmartPosPayEx.fixedSale(a, "12", "aq", "pm", "pk", "no", "ds", "us", "pw", false, false), 5,
                "pay acquId paymentId orderId orderDes userName pwd " + amount + order + " extMemberFlag=0 showErrorPage=0"},
            {(Call) () -> SmartPosPayEx.saleVoid(a, "tx", "pk", "no"), 6, "reverse" + voids},
            {(Call) () -> SmartPosPayEx.saleRefund(a, "tx", "pk", "no"), 7, "refund" + voids},
            {(Call) () -> SmartPosPayEx.misPosSign(a), 8, "misPosSign apiVersion"},
            {(Call) () -> SmartPosPayEx.misPosSettlement(a), 9, "misPosSettlement apiVersion"},
            {(Call) () -> SmartPosPayEx.misPosLongQuery(a), 16, "misPosLongQuery apiVersion"},
            {(Call) () -> SmartPosPayEx.sale(f, "12"), 1, "pay " + amount},
            {(Call) () -> SmartPosPayEx.balance(f, "aq", "pm"), 2, "balance acquId paymentId" + id},
            {(Call) () -> SmartPosPayEx.sale(f, "12", "pk", "no", "ds"), 3, "pay " + amount + order},
            {(Call) () -> SmartPosPayEx.fixedSale(f, "12", "aq", "pm", "pk", "no", "ds"), 4,
                "pay acquId paymentId " + amount + order},
            {(Call) () -> SmartPosPayEx.fixedSale(f, "12", "aq", "pm", "pk", "no", "ds", "us", "pw", true, false), 5,
                "pay acquId paymentId orderDes userName pwd" + order + " " + amount + " extMemberFlag=1 showErrorPage=0"},
            {(Call) () -> SmartPosPayEx.saleVoid(f, "tx", "pk", "no"), 6, "reverse" + voids},
            {(Call) () -> SmartPosPayEx.saleRefund(f, "tx", "pk", "no"), 7, "refund" + voids},
            {(Call) () -> SmartPosPayEx.misPosSign(f), 8, "misPosSign" + id},
            {(Call) () -> SmartPosPayEx.misPosSettlement(f), 9, "misPosSettlement" + id},
        };
        long last = 0;
        for (Object[] row : rows) {
            // Waits until 1001 ms after the previous row's refused call, so each row starts
            // outside the refusal window; if last is 10000 and now is 10400, it sleeps 601 ms.
            Thread.sleep(Math.max(0, last + 1001 - System.currentTimeMillis()));
            // Lower bound for the time encoded in reqId.
            long before = System.currentTimeMillis();
            Call call = (Call) row[0];
            call.run();
            // A second call inside the 1000 ms window is refused and starts nothing.
            assertThrows(APIException.class, call::run);
            // Upper bound for reqId's time, and the base for the next row's wait.
            last = System.currentTimeMillis();

            // The first token is the value of the "action" extra, not a key.
            String[] keys = ((String) row[2]).split(" ");
            Map<String, String> extras = new HashMap<>();
            extras.put("action", keys[0]);
            for (int i = 1; i < keys.length; i++) {
                // "extMemberFlag=1" gives a literal value; a bare key such as "orderDesc" takes
                // "ds" from v, and orderNo and orderId both take "no".
                String[] k = keys[i].split("=");
                extras.put(k[0], k.length > 1 ? k[1] : v.get(k[0]));
            }
            // peek leaves the intent in place, so started() still consumes and checks it.
            if (extras.containsKey("reqId")) {
                String reqId = shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("reqId");
                // Drops the four-character "demo" prefix; the rest must parse as milliseconds
                // between before and last, so "demo1234" gives 1234.
                long t = Long.parseLong(reqId.substring(4));
                assertTrue(reqId, reqId.startsWith("demo") && t >= before && t <= last);
                // The real reqId is copied in so the exact comparison in started() passes.
                extras.put("reqId", reqId);
            }
            started((Integer) row[1], extras);
        }
    }

    @Test
    public void smartPosApiPutsTheJsonFieldsUnderItsRequestCodes() throws Exception {
        // The unknown field "extra" must not appear, while orderDesc, operatorId, extMemberFlag,
        // activityAmount and memberId must be present as empty strings, and the number 5 as the
        // string "5".
        SmartPosApi.sale(a, new JSONObject("{appId:p,orderId:o,reqId:r,totalAmount:5,acquirerType:cups,extra:x}"));
        started(SmartPosApi.REQUEST_CODE_SALE, map("ex_action sale apiVersion 4.0 appId p orderId o reqId r "
                + "totalAmount 5 acquirerType cups orderDesc - operatorId - extMemberFlag - activityAmount - memberId -"));
        // For a void, only the given fields plus ex_action and apiVersion are expected, with no
        // empty defaults.
        SmartPosApi.saleVoid(a, new JSONObject("{appId:p,orderId:o,reqId:r,orgReqId:q,orgTransId:t}"));
        started(SmartPosApi.REQUEST_CODE_SALE_VOID,
                map("ex_action saleVoid apiVersion 4.0 appId p orderId o reqId r orgReqId q orgTransId t"));
    }

    /** "key value key value ..."; "-" stands for "". */
    private static Map<String, String> map(String kv) {
        Map<String, String> m = new HashMap<>();
        String[] s = kv.split(" ");
        // Reads tokens in pairs, so "a 1 b -" gives a=1 and b="", while an odd token count throws.
        for (int i = 0; i < s.length; i += 2) m.put(s[i], s[i + 1].equals("-") ? "" : s[i + 1]);
        return m;
    }
}
