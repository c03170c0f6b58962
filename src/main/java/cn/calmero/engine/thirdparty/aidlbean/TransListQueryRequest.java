/*
 * Builds a transaction-list query in one of two shapes: a single TransDate key, or a
 * recordStartDate and recordEndDate pair, each beside apiVersion. CREATOR restores either shape
 * because it parses whatever JSON the sender wrote.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class TransListQueryRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;

	public TransListQueryRequest(String transDate) {
		super();
		try {
			// The key is spelled TransDate with a capital T, unlike the lower-camel keys of the
			// other constructor, and keys are matched by exact name.
			this.put("TransDate", transDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public TransListQueryRequest(String recordStartDate, String recordEndDate) {
		super();
		try {
			this.put("recordStartDate", recordStartDate);
			this.put("recordEndDate", recordEndDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private TransListQueryRequest() {}
	
	public static final Parcelable.Creator<TransListQueryRequest> CREATOR = new Parcelable.Creator<TransListQueryRequest>() {

		@Override
		public TransListQueryRequest createFromParcel(Parcel source) {
			TransListQueryRequest user_data = new TransListQueryRequest();
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public TransListQueryRequest[] newArray(int size) {
			return new TransListQueryRequest[size];
		}
	};
}
