package mobi.evnevik.android.fw3.common.track;

import java.util.Map;

/**
 * A worker that sends the requests given to track.
 */
public interface TrackerThread {
	/**
	 * Each call queues one request, so tracking the same map twice sends it twice.
	 */
	void track(Map params);

	void shutdown();

	boolean isStopped();

	boolean isFinished();
}
