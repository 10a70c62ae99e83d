/*
 * Binds DialogOwn's row maps to grid cells, caching cell views in an OwnViewHolder kept as the
 * view tag. On every bind it checks whether the ad's package is installed. If it is, the cell
 * shows the installed flag and sets holder state 100, which OwnItemClickListener treats as launch.
 * Otherwise it hides the flag, resets state to 0 and records the ad id in the dialog's shownAdIds,
 * so rebinding a cell resets any tap progress.
 */
package mobi.evnevik.android.fw3.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import mobi.evnevik.android.fw3.common.data.AdItem;
import mobi.evnevik.android.fw3.common.helper.AdImages;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;

class DialogOwnAdapter extends BaseAdapter {

	final DialogOwn owner;
	private LayoutInflater inflater;
	private int itemLayoutId;
	private int iconId;
	private int installedFlagId;
	private int titleId;

	public DialogOwnAdapter(DialogOwn owner, Context context) {
		this.owner = owner;
		inflater = LayoutInflater.from(context);
		itemLayoutId = ResourceHelper.getResourceId(context, "layout",
				"dialog_own_more_item");
		iconId = ResourceHelper.getResourceId(context, "id",
				"dialog_own_more_item_icon");
		installedFlagId = ResourceHelper.getResourceId(context, "id",
				"dialog_own_more_item_installed_flag");
		titleId = ResourceHelper.getResourceId(context, "id",
				"dialog_own_more_item_title");
	}

	@Override
	public int getCount() {
		return owner.items.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Cells have no stable ids; every cell returns 0.
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OwnViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(itemLayoutId, null);
			holder = new OwnViewHolder();
			holder.icon = (ImageView) view.findViewById(iconId);
			holder.installedFlag = (ImageView) view
					.findViewById(installedFlagId);
			holder.title = (TextView) view.findViewById(titleId);
			holder.state = 0;
			view.setTag(holder);
		} else {
			holder = (OwnViewHolder) view.getTag();
		}
		HashMap item = (HashMap) owner.items.get(position);
		AdImages.showImage(holder.icon, item.get("itemIcon").toString());
		holder.title.setText(item.get("itemTitle").toString());
		// Looks up the AdItem at the same position as the row map, which relies on items and ads
		// sharing one order.
		String packageName = ((AdItem) owner.ads.get(position)).getPkg();
		if (ForegroundHelper.isPackageInstalled(owner.getContext(), packageName)) {
			holder.installedFlag.setVisibility(View.VISIBLE);
			holder.state = 100;
		} else {
			// a reused cell may have shown an installed app
			holder.installedFlag.setVisibility(View.GONE);
			holder.state = 0;
			String id = ((AdItem) owner.ads.get(position)).getAdId();
			// The contains check keeps each ad id once, however often its cell is rebound while
			// scrolling.
			if (!owner.shownAdIds.contains(id)) {
				owner.shownAdIds.add(id);
			}
		}
		return view;
	}
}
