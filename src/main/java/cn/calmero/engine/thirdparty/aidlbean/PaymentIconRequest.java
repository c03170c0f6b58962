/*
 * Wraps a single paymentIconCode in a request's proxy JSON next to apiVersion; CREATOR restores it
 * on the receiving side from the parcelled JSON string.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class PaymentIconRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;

	public PaymentIconRequest(String paymentIconCode) {
		super();
		try {
			// A null code leaves the key absent, since JSONObject.put removes a mapping when it is
			// given null.
			this.put("paymentIconCode", paymentIconCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private PaymentIconRequest() {}

	public static final Parcelable.Creator<PaymentIconRequest> CREATOR = new Parcelable.Creator<PaymentIconRequest>() {

		@Override
		public PaymentIconRequest createFromParcel(Parcel source) {
			PaymentIconRequest user_data = new PaymentIconRequest();
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public PaymentIconRequest[] newArray(int size) {
			return new PaymentIconRequest[size];
		}
	};
}
