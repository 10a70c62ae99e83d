/*
 * Binds DialogList's row maps to list rows. It inflates a row layout and caches the child views in
 * a ListItemHolder stored as the view tag, so recycled rows skip findViewById. All resource ids
 * are resolved by name once, in the constructor. Every row's download button gets the owning
 * dialog as its click listener, and its view id is overwritten with the row position so the dialog
 * can find the ad.
 */
package mobi.evnevik.android.fw3.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;

import mobi.evnevik.android.fw3.common.helper.AdImages;
import mobi.evnevik.android.fw3.common.helper.ResourceHelper;

class DialogListAdapter extends BaseAdapter {

	final DialogList owner;
	private LayoutInflater inflater;
	private int itemLayoutId;
	private int iconId;
	private int downloadId;
	private int titleId;
	private int sizeId;
	private int introId;
	private int ratingId;

	public DialogListAdapter(DialogList owner, Context context) {
		this.owner = owner;
		this.inflater = LayoutInflater.from(context);
		this.itemLayoutId = ResourceHelper.getResourceId(context,
				"layout", "dialog_list_more_item");
		this.iconId = ResourceHelper.getResourceId(context, "id",
				"dialog_list_more_item_icon");
		this.downloadId = ResourceHelper.getResourceId(context, "id",
				"dialog_list_more_item_download");
		this.titleId = ResourceHelper.getResourceId(context, "id",
				"dialog_list_more_item_title");
		this.sizeId = ResourceHelper.getResourceId(context, "id",
				"dialog_list_more_item_size");
		this.introId = ResourceHelper.getResourceId(context, "id",
				"dialog_list_more_item_intro");
		this.ratingId = ResourceHelper.getResourceId(context, "id",
				"dialog_list_more_item_rating");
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
		// Rows have no stable id: every row returns 0, and callers go by position.
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ListItemHolder holder = null;
		if (view == null) {
			view = inflater.inflate(itemLayoutId, null);
			holder = new ListItemHolder();
			holder.icon = (ImageView) view.findViewById(iconId);
			holder.downloadIcon = (ImageView) view.findViewById(downloadId);
			holder.title = (TextView) view.findViewById(titleId);
			holder.size = (TextView) view.findViewById(sizeId);
			holder.intro = (TextView) view.findViewById(introId);
			holder.rating = (RatingBar) view.findViewById(ratingId);
			// Set only when the row is first inflated. A recycled row keeps its listener and just
			// gets a new id below.
			holder.downloadIcon.setOnClickListener(owner);
			view.setTag(holder);
		} else {
			holder = (ListItemHolder) view.getTag();
		}
		HashMap item = (HashMap) owner.items.get(position);
		// Each map value is converted with toString, so a missing key or a null value throws
		// NullPointerException.
		AdImages.showImage(holder.icon, item.get("itemIcon").toString());
		holder.title.setText(item.get("itemTitle").toString());
		holder.size.setText(item.get("itemSize").toString());
		holder.intro.setText(item.get("itemIntro").toString());
		// the dialog reads the row position back from the button's id
		holder.downloadIcon.setId(position);
		// The rating must be text that Float.parseFloat accepts; for example "4.5" sets a rating
		// of 4.5, and anything unparsable throws NumberFormatException.
		holder.rating.setRating(Float.parseFloat(item.get("itemRating")
				.toString()));
		return view;
	}
}
