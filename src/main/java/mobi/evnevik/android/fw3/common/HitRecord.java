package mobi.evnevik.android.fw3.common;

import java.util.Map;

/**
 * One tracking hit kept until it is sent: its URL, its parameters and when it was made.
 */
public class HitRecord {
	private final String url;
	private final Map<String, String> params;
	private final String query;
	private final long createdTime;

	/**
	 * The map is kept as given, not copied, so later changes to it show here.
	 */
	public HitRecord(String url, Map<String, String> params, String query, long createdTime) {
		this.url = url;
		this.params = params;
		this.query = query;
		this.createdTime = createdTime;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getQuery() {
		return query;
	}

	public long getCreatedTime() {
		return createdTime;
	}
}
