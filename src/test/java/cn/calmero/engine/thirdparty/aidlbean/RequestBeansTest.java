/*
 * Checks the third-party request beans and the LoginCallBack binder classes under Robolectric. For
 * each request, the proxy JSON carries apiVersion "4.0.2" plus exactly its own keys. A round trip
 * through the bean's CREATOR must give back the same class and the same text. The second test
 * sends calls through a Binder with no local interface, so the generated proxy marshals them by
 * transact into the stub.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestBeansTest {

    @Test
    public void requestsKeepTheirKeysAndComeBackFromAParcel() throws Exception {
        // Each argument is its key's own name, so a key that is lost or gets another's value shows.
        Object[][] beans = {
            {new SaleRequest("paymentId", "transAmount", "eWalletCode", "orderNo", "orderDesc"), SaleRequest.CREATOR, 5},
            {new SaleVoidRequest("txnId"), SaleVoidRequest.CREATOR, 1},
            {new LoginRequest("merchId", "userName", "pwd"), LoginRequest.CREATOR, 3},
            {new TransQueryRequest("txnId", "orderNo", "transType"), TransQueryRequest.CREATOR, 3},
            {new TransListQueryRequest("TransDate"), TransListQueryRequest.CREATOR, 1},
            {new TransListQueryRequest("recordStartDate", "recordEndDate"), TransListQueryRequest.CREATOR, 2},
            {new TransStateQueryRequest("txnId"), TransStateQueryRequest.CREATOR, 1},
            {new TransStateQueryRequest("txnId", "paymentId", "refNo", "orderNo"), TransStateQueryRequest.CREATOR, 4},
            {new TransPrintRequest("txnId"), TransPrintRequest.CREATOR, 1},
            {new PaymentIconRequest("paymentIconCode"), PaymentIconRequest.CREATOR, 1},
        };
        // Each row holds the bean, its CREATOR, and the number of keys expected once apiVersion is
        // removed.
        for (Object[] row : beans) {
            BaseThirdPartyRequest bean = (BaseThirdPartyRequest) row[0];
            // The proxy is copied through its text, so the removal below leaves the bean's own
            // proxy as it was.
            JSONObject proxy = new JSONObject(bean.getProxy().toString());
            // remove returns the value it drops, which checks apiVersion and strips it in one
            // step. The bean's text is used as the message so a failure names its row.
            assertEquals(bean.toString(), "4.0.2", proxy.remove("apiVersion"));
            // The count left must equal row[2], for example 5 for SaleRequest, which rules out
            // both extra keys and missing ones.
            assertEquals(bean.toString(), row[2], proxy.length());
            for (Iterator<String> k = proxy.keys(); k.hasNext(); ) {
                String key = k.next();
                // Each value must equal its key, because every constructor was given the key names
                // as its arguments.
                assertEquals(key, proxy.get(key));
            }

            Parcel parcel = Parcel.obtain();
            bean.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The cast is needed because the rows hold plain Objects.
            Object back = ((Parcelable.Creator<?>) row[1]).createFromParcel(parcel);
            assertSame(bean.getClass(), back.getClass());
            // equals goes to the proxy JSONObject, which compares by identity: compare the text.
            assertEquals(bean.toString(), back.toString());
            parcel.recycle();
        }
    }

    @Test
    public void loginCallBackProxyReachesTheStubThroughTransact() throws Exception {
        List<String> calls = new ArrayList<>();
        LoginCallBack.Stub stub = new LoginCallBack.Stub() {
            public void onSuccess(String user) { calls.add("success " + user); }
            public void onCancel() { calls.add("cancel"); }
        };
        // asInterface returns a local stub itself and gives null for a null binder.
        assertSame(stub, LoginCallBack.Stub.asInterface(stub));
        assertNull(LoginCallBack.Stub.asInterface(null));

        // A binder with no local interface, as one from another process looks: calls go by transact.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // The raw transaction is handed to the stub, which unmarshals it as it would for a
                // call from another process.
                return stub.onTransact(code, data, reply, flags);
            }
        };
        LoginCallBack proxy = LoginCallBack.Stub.asInterface(remote);
        // The proxy wraps the very binder it was made from.
        assertSame(remote, proxy.asBinder());
        proxy.onSuccess("ann");
        proxy.onCancel();
        // Both calls reached the stub, in order and with their argument, which shows the proxy
        // marshalled each one.
        assertEquals(List.of("success ann", "cancel"), calls);
    }
}
