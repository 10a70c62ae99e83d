/*
 * Sends download outcome events to TCUManager3. It builds the common tracking parameters, then
 * picks a request type and a tracker method from the JumpType. A state of 100 counts as success;
 * any other state counts as failure and also sends the state and result code.
 */
package mobi.evnevik.android.fw3.download;

import java.util.Map;

import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.framework.ckucontrol.bean.RequestKey;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.Language;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;

/**
 * 通告下载状态.
 */
public class DownloadTracker {
	private static DownloadTracker instance;

	private DownloadTracker() {
	}

	public static DownloadTracker getInstance() {
		if (instance == null) {
			instance = new DownloadTracker();
		}
		return instance;
	}

	public void reportEvent(JumpType type, String adId, int dstate, long time,
			Language lang, RequestKey trackInfo, int rcode) {
		// Only 100 succeeds. DownloadTask's finish report of 1 is sent for EXIT as reqtype 4 with
		// d_complete=1; only reportComplete's 100 takes the success path.
		final boolean isFailed = (dstate != 100);

		Map<String, String> params = ParamsHelper.getIAACommonTrackParams("-1",
				trackInfo);
		params.put("t", String.valueOf(time));
		params.put("adid", adId);

		if (isFailed) {
			params.put("d_complete", String.valueOf(dstate));
			params.put("rcode", String.valueOf(rcode));
		}

		// Each type pairs a failure reqtype with a success reqtype, for example GIFT sends 5 or 6
		// and NOTIFYCKUICON sends 3 or 4. A type without a case sends nothing.
		switch (type) {
		case EXIT:
			params.put("reqtype", isFailed ? "4" : "5");
			TCUManager3.getInstance().trackExit(params);
			break;
		case UPDATE:
		case CKU:
		case WECHAT:
			params.put("reqtype", isFailed ? "4" : "5");
			TCUManager3.getInstance().trackCKUAd(params);
			break;
		case LIST:
			params.put("reqtype", isFailed ? "4" : "5");
			TCUManager3.getInstance().trackList(params);
			break;
		case GIFT:
			params.put("reqtype", isFailed ? "5" : "6");
			TCUManager3.getInstance().trackGift(params);
			break;
		case OWN:
			params.put("reqtype", isFailed ? "5" : "6");
			TCUManager3.getInstance().trackOwn(params);
			break;
		case NOTIFYCKU:
			params.put("reqtype", isFailed ? "6" : "7");
			TCUManager3.getInstance().trackNotifyCKU(params);
			break;
		case NOTIFYCKUICON:
			params.put("reqtype", isFailed ? "3" : "4");
			TCUManager3.getInstance().trackNotifyCKUIcon(params);
			break;
		}
	}
}
