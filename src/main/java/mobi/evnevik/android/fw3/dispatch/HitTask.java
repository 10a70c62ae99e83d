/*
 * Runnable that completes one hit on the worker thread. It fills in app, system and
 * hit-type-specific parameters, stamps e_dt, builds the URL and hands both to the hit sender,
 * logging the elapsed time.
 */
package mobi.evnevik.android.fw3.dispatch;

import android.os.SystemClock;

import java.util.Map;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;

class HitTask implements Runnable {
	private final Map<String, String> params;
	private final long timestamp;
	final EventDispatcher owner;

	HitTask(EventDispatcher owner, Map<String, String> params, long e_dt) {
		this.owner = owner;
		this.params = params;
		this.timestamp = e_dt;
	}

	@Override
	public void run() {
		String hitType = UrlBuilder.getHitType(params);
		Logger.debug("task(" + hitType + ") start");
		long startTime = SystemClock.elapsedRealtime();

		ParamsHelper.fillAppParameters(owner.context, params);
		ParamsHelper.fillSysParameters(owner.context, params);
		ParamsHelper.fillBusinessParametersByHitType(owner.context, params);
		
		// This is the enqueue time, not the send time, so a hit that waited in the queue keeps its
		// original time.
		params.put("e_dt", String.valueOf(timestamp));

		owner.dispatcher.send(params, timestamp, UrlBuilder.buildUrl(owner.context, params, null));

		long endTime = SystemClock.elapsedRealtime();
		Logger.debug("task(" + hitType + ") end, taken " + (endTime - startTime) + " ms");
	}

}
