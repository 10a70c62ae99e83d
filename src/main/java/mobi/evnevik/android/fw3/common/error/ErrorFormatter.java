package mobi.evnevik.android.fw3.common.error;

/**
 * Turns a failure on a worker thread into the text sent as errmsg.
 */
public interface ErrorFormatter {
	/**
	 * A null threadName prints as "null" in DefaultErrorFormatter.
	 */
	String format(String threadName, Throwable error);
}
