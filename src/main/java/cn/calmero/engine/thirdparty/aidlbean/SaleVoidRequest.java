/*
 * Wraps the txnId of a transaction to void in a request's proxy JSON, and restores such a request
 * from a parcel through CREATOR.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class SaleVoidRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;

	public SaleVoidRequest(String txnId) {
		super();
		try {
			// If put throws, the failure is only printed and the object is still built, holding
			// just apiVersion.
			this.put("txnId", txnId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private SaleVoidRequest() {}
	
	public static final Parcelable.Creator<SaleVoidRequest> CREATOR = new Parcelable.Creator<SaleVoidRequest>() {

		@Override
		public SaleVoidRequest createFromParcel(Parcel source) {
			SaleVoidRequest user_data = new SaleVoidRequest();
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public SaleVoidRequest[] newArray(int size) {
			return new SaleVoidRequest[size];
		}
	};
}
