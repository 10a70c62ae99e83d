package mobi.evnevik.android.fw3.common.crash;

import android.content.Context;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.dispatch.TrackingDispatcher;

/**
 * Reports an uncaught exception as a hit, then hands it on to the handler that was there before.
 */
public class UncaughtHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final TrackingDispatcher dispatcher;
	private final Thread.UncaughtExceptionHandler previous;

	public UncaughtHandler(Context context, TrackingDispatcher dispatcher,
			Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.dispatcher = dispatcher;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Reported first, as the previous handler may end the process.
		dispatcher.sendException(Logger.stackTraceOf(ex));
		// Without a previous handler, the thread just ends after the report.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
