package mobi.evnevik.android.fw3.common.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import mobi.evnevik.android.fw3.common.Channel;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * Reads the channel of this build and remembers the channel of the first install and of the
 * install of each new version.
 */
public class ChannelLoader {
	private Context context;

	public ChannelLoader(Context context) {
		this.context = context;
	}

	public Channel loadChannel() {
		String cid = CommonUtils.getChannel(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		PackageInfo pi = ForegroundHelper.getPackageInfo(context, context.getPackageName());
		// -1 when the package info is missing, so that case is still recorded as a version.
		int versionCode = pi != null ? pi.versionCode : -1;
		SharedPreferences.Editor editor = prefs.edit();
		// Written only once, so the first cid survives later updates.
		if (!prefs.contains("tcu3_first_cid")) {
			editor.putString("tcu3_first_cid", cid);
		}
		// MIN_VALUE stands for "never stored", so the first load always records. Any change of
		// versionCode, up or down, records the current cid as the last-update one.
		if (prefs.getInt("tcu3_cid_vc", Integer.MIN_VALUE) != versionCode) {
			editor.putInt("tcu3_cid_vc", versionCode);
			editor.putString("tcu3_lastupdate_cid", cid);
		}
		// commit writes to disk before returning; the reads below already see these writes.
		editor.commit();
		return new Channel(cid, prefs.getString("tcu3_first_cid", cid),
				prefs.getString("tcu3_lastupdate_cid", cid));
	}

	/**
	 * The loader must not be used after release.
	 */
	public void release() {
		context = null;
	}
}
