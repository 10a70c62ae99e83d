/*
 * Runs report tasks one at a time on its own thread, which starts as soon as the object is built.
 * track copies the parameters into a ReportTask and queues it. The loop takes tasks in order and
 * runs each one; for a TrackRunnable it then passes the result to the listener on this thread.
 * shutdown sets stopped and interrupts the thread, which ends the loop.
 */
package mobi.evnevik.android.framework.ckucontrol;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.evnevik.android.fw3.common.track.TrackListener;
import mobi.evnevik.android.fw3.common.track.TrackRunnable;
import mobi.evnevik.android.fw3.common.track.TrackerThread;
import mobi.evnevik.android.fw3.common.Logger;

/**
 * 
 * 统计任务管理.
 */
public class TaskManager extends Thread implements TrackerThread {
	final Context context;// 上下文
	private TrackListener listener;// 监听器回调
	CkuContextHelper helper;// 辅助类
	private final LinkedBlockingQueue queue;// 任务缓存队列
	private volatile boolean closed, stopped, finished;// 任务管理线程状态

	/**
	 * 构造函数.
	 * 
	 * @param context
	 *            the context
	 */
	public TaskManager(Context context) {
		// Starting here means every instance owns a running thread until shutdown or an error ends
		// it.
		super("TCCThreadV3");
		queue = new LinkedBlockingQueue();
		closed = false;
		stopped = false;
		finished = false;
		this.context = context;
		helper = new CkuContextHelper(context);
		startWorker();
	}

	private void enqueue(Runnable runnable) {
		queue.add(runnable);
	}

	private void startWorker() {
		start();
	}

	/* (非 Javadoc)
	 * @see mobi.evnevik.android.fw3.common.track.TrackerThread#shutdown()
	 */
	@Override
	public void shutdown() {
		stopped = true;
		// The interrupt wakes a blocked take, and run catches the exception; its finally block
		// then marks the worker closed and finished.
		interrupt();
	}

	/* (非 Javadoc)
	 * @see mobi.evnevik.android.fw3.common.track.TrackerThread#track(java.util.Map)
	 */
	@Override
	public void track(Map params) {
		// The copy keeps later changes to the caller's map out of the queued task. publishedTime
		// is the enqueue moment in wall-clock milliseconds.
		HashMap nparams = new HashMap(params);

		long publishedTime = System.currentTimeMillis();

		enqueue(new ReportTask(this, nparams, publishedTime));
	}
	
	/**
	 * Sets the listener.
	 *
	 * @param listener
	 *            the new listener
	 */
	void setListener(TrackListener listener) {
		this.listener = listener;
	}

	/* (非 Javadoc)
	 * @see mobi.evnevik.android.fw3.common.track.TrackerThread#isStopped()
	 */
	@Override
	public boolean isStopped() {
		return stopped;
	}

	/* (非 Javadoc)
	 * @see mobi.evnevik.android.fw3.common.track.TrackerThread#isFinished()
	 */
	@Override
	public boolean isFinished() {
		return finished;
	}

	/* (非 Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// short pause before taking tasks
		try {
			// If shutdown arrives during this pause, stopped is already true and the loop never
			// runs.
			sleep(100L);
		} catch (InterruptedException e) {
			Logger.warn("sleep interrupted in " + getName() + " initialize");
		}

		Logger.info("TCC thread[" + getId() + "] start");
		while (!stopped) {
			try {
				Runnable runnable = (Runnable) queue.take();
				if (closed) {
					continue;
				}

				runnable.run();

				// A worker that was stopped while a task ran returns without passing that task's
				// result to the listener.
				if (stopped) {
					Logger.info("TCC thread[" + getId() + "] was abandoned");
					return;
				}

				// 处理监听器回调
				if (runnable instanceof TrackRunnable) {
					TrackRunnable trunner = (TrackRunnable) runnable;
					if (listener != null) {
						listener.onTrackResult(trunner.getResult(), trunner.getEventName(), trunner.getTaskId());
					}
				}
			} catch (InterruptedException e) {
				Logger.verbose(e.toString());
			} catch (Throwable t) {
				Logger.info("Error on TCCThreadV3: " + Logger.stackTraceOf(t));
				Logger.info("TCC is shutting down.");
				stopped = true;
			} finally {
				// Closes once the thread stops (shutdown or an error); otherwise the next task is taken.
				if (stopped) {
					closed = true;
					finished = true;
					Logger.info("TCC thread[" + getId() + "] closed.");
				}
			}
		}

	}
}
