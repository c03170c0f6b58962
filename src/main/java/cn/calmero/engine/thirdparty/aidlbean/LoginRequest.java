/*
 * Builds a login request whose proxy JSON carries merchId, userName and pwd alongside the
 * inherited apiVersion, and rebuilds it from a parcel through CREATOR.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

public class LoginRequest extends BaseThirdPartyRequest {
	private static final long serialVersionUID = 1L;

	public LoginRequest(String merchId, String userName, String pwd) {
		super();
		try {
			this.put("merchId", merchId);
			this.put("userName", userName);
			this.put("pwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private LoginRequest() {}

	public static final Parcelable.Creator<LoginRequest> CREATOR = new Parcelable.Creator<LoginRequest>() {

		@Override
		public LoginRequest createFromParcel(Parcel source) {
			// The private no-argument constructor seeds only apiVersion; readFromParcel then swaps
			// in the sender's full JSON.
			LoginRequest user_data = new LoginRequest();
			user_data.readFromParcel(source);
			return user_data;
		}

		@Override
		public LoginRequest[] newArray(int size) {
			return new LoginRequest[size];
		}
	};
}
