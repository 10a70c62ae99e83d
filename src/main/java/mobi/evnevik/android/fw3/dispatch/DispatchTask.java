/*
 * Runnable run on the worker thread that asks the hit sender to send pending hits and logs how
 * long it took, using the monotonic elapsed-realtime clock.
 */
package mobi.evnevik.android.fw3.dispatch;

import android.os.SystemClock;

import mobi.evnevik.android.fw3.common.Logger;

class DispatchTask implements Runnable {
	final EventDispatcher owner;

	DispatchTask(EventDispatcher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Logger.debug("Dispatch start");
		long startTime = SystemClock.elapsedRealtime();
		owner.dispatcher.dispatchPending();
		long endTime = SystemClock.elapsedRealtime();
		Logger.debug("Dispatch end, take " + (endTime - startTime) + " ms");
	}
}
