package mobi.evnevik.android.phoneboostzzzz;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.phoneboostzzzz.util.MyConsts;

/**
 * Settings over the default preferences: the refresh interval and the screen-off timeout that
 * MainActivity reads, and the shortcut, share, feedback and about items.
 */
public class SettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
		String key = preference.getKey();
		if (MyConsts.KEY_OF_DESK_TOP_SHORT_CUT.equals(key)) {
			// The broadcast gets no reply; whether an icon appears depends on the launcher.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getPackageManager().getLaunchIntentForPackage(getPackageName()));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
			sendBroadcast(shortcut);
		} else if (MyConsts.KEY_OF_SHARE.equals(key)) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/*");
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_settings));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_intent_text));
			// startActivity throws if no app can take the share.
			startActivity(share);
		} else if (MyConsts.KEY_OF_FEEDBACK.equals(key)) {
			// A mailto: with no address matches only mail apps and leaves the recipient to the
			// user.
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_feedback) + ": " + getString(R.string.app_name));
			startActivity(Intent.createChooser(mail, getString(R.string.setting_feedback)));
		} else if (MyConsts.KEY_OF_ABOUT.equals(key)) {
			new AlertDialog.Builder(this).setTitle(R.string.setting_about)
					.setMessage(getString(R.string.app_name) + " "
							+ ForegroundHelper.getPackageInfo(this, getPackageName()).versionName)
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			// Other keys get the default handling, which opens nested preference screens.
			return super.onPreferenceTreeClick(screen, preference);
		}
		// true marks the click as handled.
		return true;
	}
}
