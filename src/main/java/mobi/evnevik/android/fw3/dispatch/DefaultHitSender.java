package mobi.evnevik.android.fw3.dispatch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.common.HitRecord;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;
import mobi.evnevik.android.fw3.common.net.HitListener;
import mobi.evnevik.android.fw3.common.track.BaseContextHelper;
import mobi.evnevik.android.fw3.common.track.TrackResult;

/**
 * Keeps each hit in memory until the next dispatch, which sends them in order. A hit that
 * fails is reported to the listener once, except a failure report itself, which is dropped.
 */
class DefaultHitSender implements HitSender {
	private final List<HitRecord> pending = new ArrayList<HitRecord>();
	private final BaseContextHelper http;
	private final HitListener listener;

	DefaultHitSender(Context context, HitListener listener) {
		this.http = new BaseContextHelper(context);
		this.listener = listener;
	}

	@Override
	public synchronized void send(Map<String, String> params, long createdTime, String url) {
		pending.add(new HitRecord(url, params, UrlBuilder.joinParams(params), createdTime));
	}

	@Override
	public void dispatchPending() {
		List<HitRecord> records;
		synchronized (this) {
			// The hits are copied and cleared under the lock and sent outside it, so send() is not
			// blocked during network calls. A hit added during a dispatch waits for the next one.
			records = new ArrayList<HitRecord>(pending);
			pending.clear();
		}
		for (HitRecord record : records) {
			TrackResult result = http.request(record);
			Logger.debug("hit " + record.getUrl() + ": " + result.getErrorCode());
			// A failed hit is not queued again. A failure of a hit of the STAT_FAIL type is not
			// reported, so one failure report cannot lead to another.
			if (!result.isSuccess() && !UrlBuilder.STAT_FAIL[0].equals(UrlBuilder.getHitType(record.getParams()))) {
				listener.onHit(result.getErrorCode(), result.getErrorMessage(), record.getUrl(), null);
			}
		}
	}
}
