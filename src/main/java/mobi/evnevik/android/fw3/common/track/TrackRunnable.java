package mobi.evnevik.android.fw3.common.track;

/**
 * A queued request whose result the worker hands to its TrackListener once it has run.
 */
public interface TrackRunnable extends Runnable {
	TrackResult getResult();

	/**
	 * The event name and task id are passed on to onTrackResult together with the result.
	 */
	String getEventName();

	long getTaskId();
}
