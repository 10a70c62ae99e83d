/*
 * Holds a DialogOwn grid cell's views and the tap state OwnItemClickListener advances.
 */
package mobi.evnevik.android.fw3.control;

import android.widget.ImageView;
import android.widget.TextView;

public final class OwnViewHolder {

	public ImageView icon;
	public ImageView installedFlag;
	public TextView title;
	public int state = 0;
}
