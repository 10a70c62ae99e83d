package mobi.evnevik.android.fw3.dispatch;

import java.util.Map;

/**
 * Keeps hits (send) and sends the kept ones (dispatchPending).
 */
public interface HitSender {
	/**
	 * Only keeps the hit; it goes out on the next dispatchPending.
	 */
	void send(Map<String, String> params, long createdTime, String url);

	void dispatchPending();
}
