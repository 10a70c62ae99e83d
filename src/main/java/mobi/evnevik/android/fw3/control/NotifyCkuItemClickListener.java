/*
 * Handles taps in ActivityNotifyCKU's icon list. It opens the tapped AdItem through UrlOpenHelper
 * with JumpType.NOTIFYCKUICON, shows a debug toast, then has the activity track the click with the
 * ad's id and uri.
 */
package mobi.evnevik.android.fw3.control;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.data.AdItem;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;

class NotifyCkuItemClickListener implements AdapterView.OnItemClickListener {

	final ActivityNotifyCKU activity;

	NotifyCkuItemClickListener(ActivityNotifyCKU activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes notifyCKUIcons directly, so the adapter's rows must follow that
		// list's order.
		AdItem item = (AdItem) activity.notifyCKUIcons.get(position);
		UrlOpenHelper.open(activity.getApplicationContext(), JumpType.NOTIFYCKUICON,
				item, activity.baseInfo);
		if (Logger.isDebug()) {
			Toast.makeText(activity, item.toString(), Toast.LENGTH_SHORT)
					.show();
		}
		activity.trackIconClick(item.getAdId(), item.getUri());
	}
}
