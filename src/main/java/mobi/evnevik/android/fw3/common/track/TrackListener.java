package mobi.evnevik.android.fw3.common.track;

public interface TrackListener {
	/**
	 * Called with the result and the event name and task id that the request ran under.
	 */
	void onTrackResult(TrackResult result, String event, long taskId);
}
