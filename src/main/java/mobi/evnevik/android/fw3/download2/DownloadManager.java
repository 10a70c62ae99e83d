/*
 * Runs a batch of downloads with retries. startDownloads hands every item to the shared
 * DownloadThread three times and then queues a completion marker. The worker reports each attempt
 * to onDownloadResult, which removes the file from urlMap on success or records the failure
 * message. When the marker runs, onBatchFinished counts whatever is still in urlMap as failed and
 * tells the CompletionListener. setContext must be called after getInstance and before
 * startDownloads, because it creates the worker and registers this object as the worker's
 * listener.
 */
package mobi.evnevik.android.fw3.download2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;

/**
 * Facade for downloading files on a worker thread.
 *
 */
public class DownloadManager implements DownloadListener{

	private static DownloadManager instance = null;
	private Context contextApp = null;
	private EventSink dispatcher = null;
	/**
	 * Maps file name to URL for files not yet downloaded; entries still present when the marker
	 * runs count as failures.
	 */
	private Map urlMap;
	/**
	 * Latest failure message per file name, reported alongside files that are still failed.
	 */
	private Map messageMap;
	private CompletionListener listener;
	
	private DownloadManager(){
	}
	
	/**
	 * Hands one download to the worker; dn_url and dn_filename are the keys that
	 * DownloadThread.enqueueDownload reads back.
	 */
	private synchronized void reportDownloadEvent(String url, String fileName){
		if(contextApp == null){
			Logger.error("You should call setContext(Context) after getInstance()");
			return;
		}
		
		Map downloadParams = new HashMap();
		downloadParams.put("hitType", "dn_im");
		downloadParams.put("dn_url", url);
		downloadParams.put("dn_filename", fileName);
		dispatcher.enqueueDownload(downloadParams);
	}
	
	/**
	 * Get the singleton DownloadManager instance
	 * @return DownloadManager instance
	 */
	public static DownloadManager getInstance(){
		if(instance == null){
			instance = new DownloadManager();
		}
		return instance;
	}
	
	private void initDispatcher(){
		dispatcher = DownloadThread.getOrCreate(contextApp);
		if(dispatcher instanceof DownloadThread){
			((DownloadThread)dispatcher).setListener(this);
		}
	}
	
	@Override
	public synchronized void onBatchFinished() {
		Logger.info("loop 3 times finished");
		int failedCount = 0;
		// With an empty file list urlMap is empty, so failedCount stays 0 and the listener
		// receives true.
		for(Iterator iterator1 = urlMap.entrySet().iterator(); iterator1.hasNext(); ){
			Entry entry = (Entry)iterator1.next();
			String fileName = (String)entry.getKey();
			String url = (String)entry.getValue();
			ParamsHelper.trackExp(-22, (String)messageMap.get(fileName), url);
			failedCount ++;
		}
		
		boolean allSucceeded = failedCount <= 0;
		if(listener != null){
			listener.onFinished(allSucceeded);
		}
	}
	
	/**
	 * You should call this method before start downloading
	 */
	public synchronized void setContext(Context ctx){
		if(ctx == null){
			Logger.error("Context cannot be null");
		}else if(contextApp == null){
			// Only the first non-null context is kept, so the worker is created once; the
			// application context is stored rather than the caller's own context.
			this.contextApp = ctx.getApplicationContext();
			initDispatcher();
		}
	}
	
	@Override
	public synchronized void onDownloadResult(String fileName, boolean success, String msg) {
		if(!TextUtils.isEmpty(fileName)){
			if(success){
				// Removing the entry is what marks the file done, and a later retry of a failed
				// file can still remove it.
				Logger.debug("dn finished, " + (String)urlMap.remove(fileName));
			}else{
				if(msg == null){
					msg = "";
				}
				messageMap.put(fileName, msg);
				Logger.debug("dn error, url: " + (String)urlMap.get(fileName));
				Logger.debug("dn error, msg: " + msg);
			}
		}
	}
	
	/**
	 * Call this to start downloading files is list.
	 * Downloads will be processed by another working thread.
	 * @param filePaths a list of DownloadItem to download.
	 */
	public synchronized void startDownloads(List filePaths, String ignored){		
		if(contextApp == null){
			Logger.error("You should call setContext(Context) after getInstance()");
			return;
		}
		
		urlMap = new HashMap();
		messageMap = new HashMap();
		// Items are queued pass by pass: attempt 1 of every file, then attempt 2, then attempt 3.
		// A task returns success at once for an existing non-empty file, so later attempts of a
		// finished file are cheap.
		for(int i=0;i<3;i++){
			for(int j=0;j<filePaths.size();j++){
				DownloadItem item = (DownloadItem)filePaths.get(j);
				reportDownloadEvent(item.url, item.fileName);
				
				if(! urlMap.containsKey(item.fileName)){
					urlMap.put(item.fileName, item.url);
				}
			}
		}
		// The marker is queued after all the downloads, so the single worker reaches it only after
		// every attempt has reported.
		dispatcher.scheduleCompletion();
	}
	
	/**
	 * This listener will be invoked when all downloads are processed.
	 */
	public synchronized void setListener(CompletionListener listener){
		this.listener = listener;
	}
}
