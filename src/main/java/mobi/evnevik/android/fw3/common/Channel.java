package mobi.evnevik.android.fw3.common;

/**
 * The app's distribution channel: the current one, the one of the first install and the one of
 * the last update.
 */
public class Channel {
	private final String cid;
	private final String firstCid;
	private final String lastUpdateCid;

	/**
	 * All three are fixed at construction. ChannelLoader falls back to the current cid for the
	 * other two.
	 */
	public Channel(String cid, String firstCid, String lastUpdateCid) {
		this.cid = cid;
		this.firstCid = firstCid;
		this.lastUpdateCid = lastUpdateCid;
	}

	public String getCid() {
		return cid;
	}

	public String getFirstCid() {
		return firstCid;
	}

	public String getLastUpdateCid() {
		return lastUpdateCid;
	}
}
