/*
 * Checks ApmpRequest and IMessage under Robolectric. The first test writes both to one Parcel in
 * order and reads them back with their CREATORs in the same order. The second checks isSuccess and
 * getErrorMsg on the responseCode and errorMsg fields, and how MyDebugLog.createErrorMsg cuts an
 * error text.
 */
package cn.calmero.engine.service.aidlbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.Parcel;

import cn.calmero.utils.MyDebugLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApmpBeansTest {

    @Test
    public void apmpRequestAndMessageComeBackFromAParcel() throws Exception {
        ApmpRequest request = new ApmpRequest(new JSONObject("{\"type\":\"print\",\"lines\":[\"a\",\"b\"],\"copies\":2}"));
        IMessage message = new IMessage();
        // The Message has no handler, with what 7, arg1 -1, arg2 3 and a StringBuilder as obj. The
        // expected text shows the obj's string form ends up in IMessage.toString.
        message.fromMessage(Message.obtain(null, 7, -1, 3, new StringBuilder("done")));

        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        message.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, and the reads must follow the write order because
        // both beans share this one parcel.
        parcel.setDataPosition(0);
        assertEquals(request.toString(), ApmpRequest.CREATOR.createFromParcel(parcel).toString());
        assertEquals("what:7arg1:-1arg2:3obj:done", IMessage.CREATOR.createFromParcel(parcel).toString());
        parcel.recycle();
    }

    @Test
    public void successOnlyForResponseCodeZeroAndErrorTexts() throws Exception {
        assertTrue(new ApmpRequest(new JSONObject("{responseCode:\"0\"}")).isSuccess());
        // Only the exact text "0" succeeds: "00" is not taken as zero, and an empty or missing
        // code fails.
        for (String json : new String[] {"{responseCode:\"00\"}", "{responseCode:\"1\"}", "{responseCode:\"\"}", "{}"}) {
            assertFalse(json, new ApmpRequest(new JSONObject(json)).isSuccess());
        }
        assertEquals("no paper", new ApmpRequest(new JSONObject("{errorMsg:\"no paper\"}")).getErrorMsg());

        // The text after the last colon is kept, so "E01:net:timeout" gives "timeout" and text
        // with no colon is kept whole. A trailing colon or a missing errorMsg gives "", and a null
        // object gives "unknow error".
        assertEquals("timeout", MyDebugLog.createErrorMsg(new JSONObject("{errorMsg:\"E01:net:timeout\"}")));
        assertEquals("no paper", MyDebugLog.createErrorMsg(new JSONObject("{errorMsg:\"no paper\"}")));
        assertEquals("", MyDebugLog.createErrorMsg(new JSONObject("{errorMsg:\"E02:\"}")));
        assertEquals("", MyDebugLog.createErrorMsg(new JSONObject("{errorMsg:\":\"}")));
        assertEquals("", MyDebugLog.createErrorMsg(new JSONObject()));
        assertEquals("unknow error", MyDebugLog.createErrorMsg(null));
    }
}
