/*
 * A singleton worker thread that runs queued tasks one at a time, in arrival order. Callers
 * enqueue either hit tasks, which carry a copy of the params and the enqueue time, or dispatch
 * tasks. The thread takes tasks from a blocking queue and runs each one unless paused, so all
 * sending happens off the caller's thread. Any Throwable thrown by a task sets both flags and ends
 * the loop for good.
 */
package mobi.evnevik.android.fw3.dispatch;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.evnevik.android.fw3.common.Logger;

public class EventDispatcher extends Thread implements Dispatcher {
	private final LinkedBlockingQueue taskQueue;

	private volatile boolean paused;
	private volatile boolean stopped;
	final Context context;

	private static EventDispatcher instance;

	final HitSender dispatcher;

	private EventDispatcher(Context context) {
		super("TCAThreadV3");
		taskQueue = new LinkedBlockingQueue();
		paused = false;
		stopped = false;
		this.context = context;
		dispatcher = new DefaultHitSender(context, new AnalyticsListener());
		// The thread starts inside the constructor, so the first getInstance call spawns it.
		startWorker();
	}

	static EventDispatcher getInstance(Context context) {
		if (null == instance) {
			instance = new EventDispatcher(context);
		}
		return instance;
	}

	private void enqueue(Runnable r) {
		taskQueue.add(r);
	}

	private void startWorker() {
		this.start();
	}

	@Override
	public void requestDispatch() {
		enqueue(new DispatchTask(this));
	}

	@Override
	public void enqueueHit(Map<String, String> hit) {
		// The copy keeps later caller changes out of the queued hit, and lets HitTask add keys
		// without touching the caller's map.
		Map<String, String> paramsCopy = new HashMap<String, String>(hit);
		enqueue(new HitTask(this, paramsCopy, System.currentTimeMillis()));
	}

	@Override
	public void run() {
		// initialize
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Logger.warn("sleep interrupted in TCUThread initialize");
		}

		while (!stopped) {
			try {
				try {
					Runnable r = (Runnable) taskQueue.take();
					// While paused, a taken task is dropped, not requeued.
					if (!this.paused) {
						r.run();
					}
				} catch (InterruptedException e) {
					Logger.debug(e.toString());
				}
			} catch (Throwable e) {
				Logger.error("Error on TCAThreadV3: "
						+ Logger.stackTraceOf(e));
				Logger.error("TCU is shutting down.");
				paused = true;
				stopped = true;
			}
		}
	}

}
