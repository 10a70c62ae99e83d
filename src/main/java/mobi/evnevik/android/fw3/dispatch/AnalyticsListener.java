package mobi.evnevik.android.fw3.dispatch;

import java.util.Map;

import mobi.evnevik.android.fw3.common.net.HitListener;

/**
 * Forwards network errors of hit sending to the tracker.
 */
class AnalyticsListener implements HitListener {

	/**
	 * Called by the hit sender on a failed request, so each network failure is queued as one more
	 * hit through the tracker.
	 */
	@Override
	public void onHit(int statusCode, String errmsg, String url,
			Map<String, String> params) {
		TrackingDispatcher.getInstance().sendNetworkError(statusCode, errmsg, url,
				params);
	}

}
