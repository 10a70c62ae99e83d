package mobi.evnevik.android.fw3.dispatch;

import java.util.Map;

/**
 * Queues hits and dispatch requests for the tracking worker.
 */
public interface Dispatcher {
	void requestDispatch();

	/**
	 * Only adds the hit; nothing is sent until a dispatch is requested.
	 */
	void enqueueHit(Map<String, String> hit);
}
