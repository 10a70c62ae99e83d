/*
 * Per-attempt download results and the end-of-batch signal, sent from the worker thread.
 */
package mobi.evnevik.android.fw3.download2;

public interface DownloadListener {
	void onDownloadResult(String fileName, boolean success, String msg);
	void onBatchFinished();
}
