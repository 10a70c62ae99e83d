package mobi.evnevik.android.fw3.common.track;

import android.content.Context;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import mobi.evnevik.android.fw3.common.HitRecord;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.IoUtils;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;

/**
 * Sends requests over HTTP: a GET of the URL with the hit's query, as the TCU user agent.
 */
public class BaseContextHelper {
	protected final Context context;

	public BaseContextHelper(Context context) {
		this.context = context;
	}

	public TrackResult send(Map params, long eventTime, String url) {
		// The record keeps eventTime, while the query is built with the send time, so the two can
		// differ.
		return request(new HitRecord(url, params, UrlBuilder.joinParams(params), eventTime));
	}

	public TrackResult request(HitRecord record) {
		// elapsedRealtime does not jump when the wall clock is changed, so the elapsed time stays
		// right.
		long start = SystemClock.elapsedRealtime();
		HttpURLConnection conn = null;
		try {
			String query = UrlBuilder.buildQuery(context, record, System.currentTimeMillis());
			conn = (HttpURLConnection) new URL(record.getUrl() + "?" + query).openConnection();
			// A request can hold its thread for 30 s while connecting, and for 30 s on each read
			// after that.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("User-Agent", CommonUtils.getUserAgent());
			int code = conn.getResponseCode();
			// Any status other than 200 reads the error stream, which can be null; the body is
			// then null.
			InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? null : IoUtils.readToString(in);
			IoUtils.closeQuietly(in);
			long elapsed = SystemClock.elapsedRealtime() - start;
			return new TrackResult(code == HttpURLConnection.HTTP_OK, code,
					code == HttpURLConnection.HTTP_OK ? null : "HTTP " + code, body, elapsed);
		} catch (Exception e) {
			// A bad URL, a timeout or a read error all give -1 and the exception text, and the
			// time is still measured.
			return new TrackResult(false, -1, e.toString(), null, SystemClock.elapsedRealtime() - start);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
