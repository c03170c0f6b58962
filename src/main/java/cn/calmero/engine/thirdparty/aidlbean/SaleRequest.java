/*
 * Builds a sale request that carries paymentId, transAmount, eWalletCode, orderNo and orderDesc as
 * JSON strings in the proxy, plus apiVersion. CREATOR rebuilds it from a parcel by parsing the
 * sender's JSON into a blank instance.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class SaleRequest extends BaseThirdPartyRequest {
    private static final long serialVersionUID = 1L;

    public SaleRequest(String paymentId, String transAmount, String eWalletCode, String orderNo, String orderDesc) {
        super();
        try {
            this.put("paymentId", paymentId);
            // The amount is stored as the text given, with no numeric parsing or formatting, so
            // the caller's string is sent exactly as written.
            this.put("transAmount", transAmount);
            this.put("eWalletCode", eWalletCode);
            this.put("orderNo", orderNo);
            this.put("orderDesc", orderDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SaleRequest() {}

    public static final Parcelable.Creator<SaleRequest> CREATOR = new Parcelable.Creator<SaleRequest>() {

        @Override
        public SaleRequest createFromParcel(Parcel source) {
            SaleRequest user_data = new SaleRequest();
            user_data.readFromParcel(source);
            return user_data;
        }

        @Override
        public SaleRequest[] newArray(int size) {
            return new SaleRequest[size];
        }
    };
}
