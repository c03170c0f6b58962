/*
 * Builds a transaction-state query from either a txnId alone, or a txnId together with paymentId,
 * refNo and orderNo, with apiVersion as well. CREATOR restores either form by parsing the sender's
 * JSON.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TransStateQueryRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;

	public TransStateQueryRequest(String txnId) {
		super();
		try {
			this.put("txnId", txnId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public TransStateQueryRequest(String txnId, String paymentId, String refNo, String orderNo) {
		// There is no explicit super() here, but Java inserts the implicit one, so apiVersion is
		// still added before these four keys.
		try {
			this.put("txnId", txnId);
			this.put("paymentId", paymentId);
			this.put("refNo", refNo);
			this.put("orderNo", orderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TransStateQueryRequest() {}

	public static final Parcelable.Creator<TransStateQueryRequest> CREATOR = new Parcelable.Creator<TransStateQueryRequest>() {

		@Override
		public TransStateQueryRequest createFromParcel(Parcel source) {
			TransStateQueryRequest user_data = new TransStateQueryRequest();
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public TransStateQueryRequest[] newArray(int size) {
			return new TransStateQueryRequest[size];
		}
	};
}
