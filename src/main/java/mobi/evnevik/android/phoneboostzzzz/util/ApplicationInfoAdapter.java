/*
 * Binds a list of AppInfo entries to list rows inflated from app_item, caching each row's child
 * views in a ViewHolder stored as the view tag. Row sizes are scaled from a 720 by 1280 reference
 * to the screen size given at construction. While getViewEnble is true, each freshly inflated row
 * and its position are recorded once, and callers read those two lists through the getters.
 */
package mobi.evnevik.android.phoneboostzzzz.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.phoneboostzzzz.R;

public class ApplicationInfoAdapter extends ArrayAdapter<AppInfo>{
	/**
	 * The same list passed to super; count and items are read from it directly.
	 */
	private List<AppInfo> listAppInfo=null;
	LayoutInflater infater = null;   
	public boolean getViewEnble=true;
	/**
	 * Parallel to animationListposition: the view at index i was first inflated for the position
	 * at index i.
	 */
	private List<View> animationListView=new ArrayList<View>();
	private List<Integer> animationListposition=new ArrayList<Integer>();
	int screenHeight;
	int screenWidth;
	public ApplicationInfoAdapter(Context context, List<AppInfo> apps, int screenHeight,int screenWidth) {
		super(apps);
        infater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listAppInfo=apps;
        // Pixel sizes from the caller, used by setViewSize as the numerators of every scaled
        // measurement.
        this.screenHeight=screenHeight;
        this.screenWidth=screenWidth;
	}
	
	@Override
	public int getCount() {
		return listAppInfo.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return listAppInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<Integer> getAnimationListposition() {
		return animationListposition;
	}

	public List<View> getAnimationListView() {
		return animationListView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;  
        View v = convertView;  
        // A recycled view is reused only when it carries a ViewHolder tag; anything else is
        // inflated fresh.
        if(v != null && v.getTag() != null) {  
        	Log.i("-------getView",""+position);
            holder = (ViewHolder) v.getTag();  
        }  
        else {  
            v = infater.inflate(R.layout.app_item, null);  
            holder = new ViewHolder(v);  
            v.setTag(holder);
            Log.e("-------getView","null:"+position);
            // Only new inflations are recorded, and each position only once, so recycled rows are
            // never added again.
            if (getViewEnble&&!animationListposition.contains(position)) {
            	animationListView.add(v);
            	animationListposition.add(position);
			}
        }  
        // Binding runs on both paths so a recycled row shows the current item instead of the one
        // it last held.
        AppInfo item = getItem(position);  
        holder.appIcon.setImageDrawable(item.getAppIcon());
        holder.appName.setText(item.getAppName());
		holder.appMemory.setText(item.getAppMemorySize());
        return v;  
	}
	class ViewHolder {
		ImageView appIcon, appCheck;
		TextView appMemory, appName;

		public ViewHolder(View view) {
			appIcon = (ImageView) view.findViewById(R.id.clean_imageView_icon);
			appCheck = (ImageView) view
					.findViewById(R.id.clean_imageView_check);
			appName = (TextView) view.findViewById(R.id.clean_textview_name);
			appMemory = (TextView) view.findViewById(R.id.clean_textview_memory);
			// On a 1080 by 1920 screen, height 127 becomes 1920*127/1280 = 190 and width 635
			// becomes 1080*635/720 = 952, after integer truncation.
			setViewSize(view.findViewById(R.id.relativelayout_app_item_content), 127, 635);
			setViewSize(view.findViewById(R.id.relativelayout_app_item), 127, 682);
			setViewSize(appIcon, 75, 75);
			setViewSize(appCheck, 75, 75);
			// A zero height leaves the name's height from the layout and scales only its width.
			setViewSize(appName, 0,360);
			
		}
		/**
		 * A zero argument leaves that dimension untouched; multiplying before dividing keeps
		 * integer precision, and the result is truncated.
		 */
		private void setViewSize(View view, int imageHeight,int imageWidth) {
			if (imageHeight!=0) {
				view.getLayoutParams().height = (screenHeight * imageHeight)
						/ 1280;
			}
			if (imageWidth!=0) {
				view.getLayoutParams().width = (screenWidth * imageWidth)
						/ 720;
			}
			
		}
	}
}
