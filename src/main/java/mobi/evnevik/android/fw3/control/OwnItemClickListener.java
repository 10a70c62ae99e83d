/*
 * Runs the tap sequence for DialogOwn grid cells, driven by the state kept in each cell's
 * OwnViewHolder. For a not-installed app, the first tap swaps its icon for the download drawable.
 * A second tap opens the ad, restores its image and tracks the click, and later taps do nothing. A
 * tap on an installed app launches it and tracks the click as installed.
 */
package mobi.evnevik.android.fw3.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.data.AdItem;
import mobi.evnevik.android.fw3.common.helper.AdImages;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;

class OwnItemClickListener implements AdapterView.OnItemClickListener {

	final DialogOwn owner;
	private final int downloadIconRes;

	OwnItemClickListener(DialogOwn dialogOwn, int downloadIconRes) {
		this.owner = dialogOwn;
		this.downloadIconRes = downloadIconRes;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (Logger.isDebug()) {
			Toast.makeText(owner.getContext(), "item " + position + " clicked",
					Toast.LENGTH_SHORT).show();
		}
		// state: 0 = not touched, 1 = download icon shown, 2 = opened, 100 = installed
		OwnViewHolder holder = (OwnViewHolder) view.getTag();
		if (holder.state == 0) {
			holder.icon.setImageResource(downloadIconRes);
			holder.state = 1;
		} else if (holder.state == 1) {
			AdItem entry = (AdItem) owner.ads.get(position);
			if (Logger.isDebug()) {
				Toast.makeText(owner.getContext(), entry.toString(),
						Toast.LENGTH_LONG).show();
			}
			UrlOpenHelper.open(owner.getContext(), JumpType.OWN, entry, owner.trackInfo);
			AdImages.showImage(holder.icon, entry.getAdId());
			String state = entry.getOpenMode();
			// Only open mode "1" changes the title, replacing it with a fixed label.
			if ("1".equals(state)) {
				holder.title.setText("下载中");
			}
			holder.state = 2;

			owner.trackOwnClick(entry.getAdId(), false, entry.getUri());
		} else if (holder.state == 100) {
			AdItem entry = (AdItem) owner.ads.get(position);
			Intent intent = owner.getContext().getPackageManager()
					.getLaunchIntentForPackage(entry.getPkg());
			// With no launch intent nothing starts, but the click is still tracked below.
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.getContext().startActivity(intent);
			}

			owner.trackOwnClick(entry.getAdId(), true, entry.getUri());
		}
	}
}
