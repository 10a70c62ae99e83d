package mobi.evnevik.android.fw3.download2;

import java.util.Map;

/**
 * Tasks queued through this interface run strictly in submission order on one thread.
 */
public interface EventSink {
	//enqueue a download
	void enqueueDownload(Map downloadParams);
	//queue a marker that runs after all pending downloads
	void scheduleCompletion();
}
