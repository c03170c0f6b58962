/*
 * Builds a transaction query that holds txnId, orderNo and transType in the proxy JSON next to
 * apiVersion, and restores it from a parcel through CREATOR.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TransQueryRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;


	public TransQueryRequest(String txnId, String orderNo, String transType) {
		super();
		try {
			// Each argument is put separately, so a null one is left out while the others are
			// still stored.
			this.put("txnId", txnId);
			this.put("orderNo", orderNo);
			this.put("transType", transType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TransQueryRequest() {}


	public static final Parcelable.Creator<TransQueryRequest> CREATOR = new Parcelable.Creator<TransQueryRequest>() {

		@Override
		public TransQueryRequest createFromParcel(Parcel source) {
			TransQueryRequest user_data = new TransQueryRequest();
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public TransQueryRequest[] newArray(int size) {
			return new TransQueryRequest[size];
		}
	};
}
