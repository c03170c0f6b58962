/*
 * Reads a reply's status from the wrapped JSON fields responseCode and errorMsg, and carries a
 * flag that subclasses set to mark replies.
 */
package cn.calmero.engine.service.aidlbean;

public class AbstractApmpReqRep extends AbstractReqRep {

	private static final long serialVersionUID = -8634257143766243108L;
	private boolean isResponse = false;

	public boolean isSuccess() {
		// Only the string "0" counts as success; a missing code fails.
		return optString("responseCode") != null && optString("responseCode").equals("0");
	}

	public String getErrorMsg() {
		return optString("errorMsg");
	}

	protected void setIsResponse(boolean isResponse) {
		this.isResponse = isResponse;
	}

	public boolean isResponse() {
		return this.isResponse;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
