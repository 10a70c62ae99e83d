/*
 * Caches one DialogList row's child views, so a recycled row is rebound without looking them up
 * again.
 */
package mobi.evnevik.android.fw3.control;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public final class ListItemHolder {

	public ImageView icon;
	public ImageView downloadIcon;
	public TextView title;
	public TextView size;
	public TextView intro;
	public RatingBar rating;
}
