/*
 * A single background thread that runs queued tasks one at a time in submission order and reports
 * each download result to one DownloadListener. Because one consumer reads a FIFO queue, a
 * batch-done marker queued after a set of downloads is handled only after all of them have run and
 * reported. One instance is created per process through getOrCreate, and its own constructor
 * starts it.
 */
package mobi.evnevik.android.fw3.download2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.evnevik.android.fw3.common.Logger;

/**
 * A working thread for processing downloads. 
 * Submitted invocations are buffered and will be processed one by one.
 * 
 */
public class DownloadThread extends Thread implements EventSink{

	private static DownloadThread instance = null;
	private final LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
	private mobi.evnevik.android.fw3.common.error.ErrorFormatter errorFormatter;
	private DownloadListener listener;
	/**
	 * While true, dequeued tasks are dropped without running.
	 */
	private volatile boolean suspended = false;
	private volatile boolean terminated = false;
	private final Context appContext;
	
	private DownloadThread(Context context){
		super("TCDNThreadV3");
		this.appContext = context;
		startWorker();
	}
	
	static DownloadThread getOrCreate(Context context){
		if(instance == null){
			instance = new DownloadThread(context);
		}
		return instance;
	}

	private void enqueue(Runnable task) {
		taskQueue.add(task);
	}
	
	private void startWorker(){
		List invocations =  new ArrayList();

		// The formatter is assigned before start(), so the running thread is guaranteed to see it.
		errorFormatter = new mobi.evnevik.android.fw3.common.error.DefaultErrorFormatter(appContext, invocations);
		start();
	}
	
	@Override
	public void scheduleCompletion(){
		enqueue(new BatchDoneTask(this));
	}
	
	@Override
	public void enqueueDownload(Map downloadParams){
		Map map = new HashMap(downloadParams);
		String url = (String)map.get("dn_url");
		String fileName = (String)map.get("dn_filename");
		DownloadTask task = new DownloadTask(appContext, url, fileName);
		enqueue(task);
	}
	
	void setListener(DownloadListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run(){
		try{
			Thread.sleep(100L);
		}catch(InterruptedException e){
			Logger.warn("sleep interrupted in TCNThread initialize");
		}
		
		while (!terminated){
			try{
				// take() blocks until a task is queued.
				Runnable task = (Runnable)taskQueue.take();
				if (!suspended){
					task.run();
					
					if (task instanceof DownloadTask){
						DownloadTask dnTask = (DownloadTask)task;
						if(listener != null){
							String msg = null;
							if(dnTask.getError() != null){
								// A message is built only for failed attempts; successful ones
								// report null.
								msg = errorFormatter.format(Thread.currentThread().getName(), 
										dnTask.getError());
							}
							listener.onDownloadResult(dnTask.getFileName(), dnTask.isSucceeded(), msg);
						}
						continue;
					}
					
					// BatchDoneTask's run does nothing; reaching it is the signal for
					// onBatchFinished.
					if (task instanceof CallbackTask){
						if(listener != null){
							listener.onBatchFinished();
						}
						continue;
					}
				}
			}catch(InterruptedException e){
				Logger.info(e.toString());
			}catch(Throwable e){
				Logger.error("Error on TCDNThreadV3: " + Logger.stackTraceOf(e));
				Logger.error("TCDN is shutting down.");
				suspended = true;
				terminated = true;
				continue;
			}
		}
	}

}
