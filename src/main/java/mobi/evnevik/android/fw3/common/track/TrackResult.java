package mobi.evnevik.android.fw3.common.track;

/**
 * Outcome of one request: success (HTTP 200), the status or -1 with the error, the body and how
 * long it took in ms.
 */
public class TrackResult {
	private final boolean success;
	/**
	 * The HTTP status even on success, e.g. 200, or -1 when no response came.
	 */
	private final int errorCode;
	/**
	 * Null on success; otherwise "HTTP 404" or the exception text.
	 */
	private final String errorMessage;
	private final String body;
	private final long elapsedTime;

	public TrackResult(boolean success, int errorCode, String errorMessage, String body, long elapsedTime) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.body = body;
		this.elapsedTime = elapsedTime;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getBody() {
		return body;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}
}
