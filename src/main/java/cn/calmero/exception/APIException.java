package cn.calmero.exception;

/**
 * Raised by the payment calls; code 1 means the calls came too fast.
 */
public class APIException extends Exception {
	private static final long serialVersionUID = 1L;

	public APIException(int code, String message) {
		super(code + ": " + message);
	}
}
