package mobi.evnevik.android.fw3.common.net;

import java.util.Map;

/**
 * Told of each hit that could not be sent.
 */
public interface HitListener {
	/**
	 * url and params are those of the hit that failed.
	 */
	void onHit(int statusCode, String errmsg, String url, Map<String, String> params);
}
