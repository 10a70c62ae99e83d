/*
 * Runs the periodic dispatch timer on the main looper: each message with what 1000 and the shared
 * token triggers a dispatch, then schedules the next one.
 */
package mobi.evnevik.android.fw3.dispatch;

import android.os.Handler;
import android.os.Message;

class DispatchCallback implements Handler.Callback {
	final TrackingDispatcher tracker;

	DispatchCallback(TrackingDispatcher tracker) {
		this.tracker = tracker;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (1000 == msg.what && TrackingDispatcher.LOCK.equals(msg.obj)) {
			// default dispatch interval of 30 minutes.
			// TrackingDispatcher.setDispatchInterval() overrides it.
			tracker.dispatch();
			if (tracker.dispatchInterval > 0) {
				// Rescheduling only while the interval is positive lets an interval of zero or
				// less end the chain.
				tracker.dispatchHandler.sendMessageDelayed(
						tracker.dispatchHandler.obtainMessage(1000,
								TrackingDispatcher.LOCK),
						tracker.dispatchInterval * 1000);
			}
		}
		return true;
	}
}
