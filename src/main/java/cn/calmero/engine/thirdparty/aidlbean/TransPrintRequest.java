/*
 * Wraps the txnId of a transaction to print in a request's proxy JSON, and rebuilds such a request
 * from a parcel through CREATOR.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TransPrintRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;

	public TransPrintRequest(String txnId) {
		super();
		try {
			this.put("txnId", txnId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TransPrintRequest() {}
	
	public static final Parcelable.Creator<TransPrintRequest> CREATOR = new Parcelable.Creator<TransPrintRequest>() {

		@Override
		public TransPrintRequest createFromParcel(Parcel source) {
			TransPrintRequest user_data = new TransPrintRequest();
			// Replaces the proxy seeded by the private constructor with the parsed sender JSON; an
			// empty string leaves only apiVersion.
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public TransPrintRequest[] newArray(int size) {
			return new TransPrintRequest[size];
		}
	};
}
