/*
 * Shows a three-page introductory pager on first launch and otherwise forwards straight to
 * MainActivity. A stored preference flag decides which path onCreate takes. Tapping the button on
 * the last page clears the flag and forwards, so later launches skip the pager. Views are sized by
 * scaling from a 720 by 1280 reference layout to the real screen, and a page-change listener moves
 * the highlight among three indicator dots.
 */
package mobi.evnevik.android.phoneboostzzzz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpActivity extends Activity {
	private ViewPager viewPager;
	private List<View> listViews;
	private ArrayList<View> dots;
	/**
	 * Page currently shown, 0 to 2; inside onPageSelected it still holds the previous page.
	 */
	private int currIndex = 0;
	private int screenWidth;
	private int screenHeight;
	/**
	 * One and two indicator steps of horizontal offset, filled in by initViewpagerOffset for the
	 * dot animations.
	 */
	private int one;
	private int two;
	private SharedPreferences preferences;
	private boolean isFirst;
	private boolean mIsLangChinese;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Loads the preferences and the flag, which is true when the key has never been written.
		isFirst();
		if (isFirst) {
			setContentView(R.layout.help);
			// Must be set before init, because the per-page sizing reads it.
			mIsLangChinese = Locale.getDefault().getLanguage()
					.equals("zh");
			init();
		} else
			jumpMainActivity();

	}

	private void init() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Example on a 1080 by 1920 screen: height 1920*120/1280 = 180 and width 1080*720/720 =
		// 1080, the full width.
		setViewSize(findViewById(R.id.help_lower), 120, 720);

		initViewpager();
		// Runs after initViewpager because it divides by the number of dots, which that method
		// creates.
		initViewpagerOffset();

	}

	private void initViewpager() {
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// All three pages inflate the same layout and differ only in the images and background set
		// on them; only the last page has its button wired.
		View mView1 = mInflater.inflate(R.layout.help_viewpager_item, null);
		((ImageView) mView1
				.findViewById(R.id.help_viewpager_item_relative_text_image))
				.setImageResource(R.drawable.help_pager1_text);
		((ImageView) mView1
				.findViewById(R.id.help_viewpager_item_relative_image_image))
				.setImageResource(R.drawable.help_pager1_image);
		mView1.findViewById(R.id.help_viewpager_item_bg)
				.setBackgroundResource(R.drawable.help_bg1);
		
		View mView2 = mInflater.inflate(R.layout.help_viewpager_item, null);
		((ImageView) mView2
				.findViewById(R.id.help_viewpager_item_relative_text_image))
				.setImageResource(R.drawable.help_pager2_text);
		((ImageView) mView2
				.findViewById(R.id.help_viewpager_item_relative_image_image))
				.setImageResource(R.drawable.help_pager2_image);
		mView2.findViewById(R.id.help_viewpager_item_bg)
				.setBackgroundResource(R.drawable.help_bg2);
		
		View mView3 = mInflater.inflate(R.layout.help_viewpager_item, null);
		((ImageView) mView3
				.findViewById(R.id.help_viewpager_item_relative_text_image))
				.setImageResource(R.drawable.help_pager3_text);
		((ImageView) mView3
				.findViewById(R.id.help_viewpager_item_relative_image_image))
				.setImageResource(R.drawable.help_pager3_image);
		mView3.findViewById(R.id.help_viewpager_item_bg)
				.setBackgroundResource(R.drawable.help_bg3);
		((ImageView) mView3
				.findViewById(R.id.help_viewpager_item_imagebutton))
				.setImageResource(R.drawable.help_pager3_button);
		mView3.findViewById(R.id.help_viewpager_item_imagebutton)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// commit writes the flag before leaving, so the next launch reads false
						// and skips the pager.
						preferences.edit().putBoolean("isFirst", false)
								.commit();
						jumpMainActivity();
					}
				});
		
		setHelpViewpagerSize(mView1, 388, 75);
		setHelpViewpagerSize(mView2, 486, 75);
		setHelpViewpagerSize(mView3, 573, 75);
		listViews.add(mView1);
		listViews.add(mView2);
		listViews.add(mView3);
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		
	}
	
	private void setHelpViewpagerSize(View item, int baseWidth, int height) {
		setViewSize(
				item.findViewById(R.id.help_viewpager_item_relative_text),
				285, 720);
		setViewSize(item
				.findViewById(R.id.help_viewpager_item_relative_image), 640,
				720);
		// Chinese text images use a fixed 125 by 480 box; otherwise the box is 75 high with a
		// page-specific width, e.g. 388 for the first page, which on a 1080-wide screen becomes
		// 1080*388/720 = 582 pixels.
		if (mIsLangChinese) {
			setViewSize(
					item.findViewById(R.id.help_viewpager_item_relative_text_image),
					125, 480);
		} else {
			setViewSize(
					item.findViewById(R.id.help_viewpager_item_relative_text_image),
					height, baseWidth);
		}
		setViewSize(
				item.findViewById(R.id.help_viewpager_item_relative_image_image),
				500, 500);
		setViewSize(
				item.findViewById(R.id.help_viewpager_item_imagebutton),
				124, 335);
		setViewSize(
				item.findViewById(R.id.help_viewpager_item_view_place),
				200, 0);
	}

	private void initViewpagerOffset() {
		// On a 720-wide screen bmpW = 500 and offset = (240 - 500)/2 = -130, so one = 2*(-130) +
		// 500 = 240, a third of the width, and two = 480.
		int bmpW = screenWidth * 500 / 720;
		int offset = (screenWidth / dots.size() - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		one = 2 * offset + bmpW;
		two = one * 2;
	}

	// 判断是否是第一次启动
	private void isFirst() {
		preferences = this.getSharedPreferences(
				"mobi.evnevik.android.timer_preferences",
				Activity.MODE_PRIVATE);
		isFirst = preferences.getBoolean("isFirst", true);
	}

	private void jumpMainActivity() {
		Intent main = new Intent(HelpActivity.this, MainActivity.class);
		// Extras from the launching intent are copied so MainActivity receives them.
		main.putExtras(getIntent());
		startActivity(main);
		// Finishing removes this screen, so Back from MainActivity does not return to it.
		finish();
	}

	/**
	 * Serves the three prebuilt page views for the whole life of the activity instead of inflating
	 * them on demand.
	 */
	class MyPagerAdapter extends PagerAdapter {

		List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) { // data to adapter
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the page view but keeps it in the list, so instantiateItem can add the same
		 * view again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() { // number of pages
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) { // instantiate the
															// item
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Height is scaled against 1280 and width against 720; note the height-then-width order. A
	 * value of 0 leaves that dimension as the layout set it.
	 */
	private void setViewSize(View view, int heightViewSize, int widthViewSize) {
		if (heightViewSize != 0)
			view.getLayoutParams().height = screenHeight * heightViewSize
					/ 1280;
		if (widthViewSize != 0)
			view.getLayoutParams().width = screenWidth * widthViewSize / 720;
	}

	class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Builds a slide between multiples of one step, chosen by the new page and the
			// previous page.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 0) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			case 2:
				// Page 2 always slides from one to two, whatever the previous page was.
				animation = new TranslateAnimation(one, two, 0, 0);
				break;
			}
			// Blue goes to the new page's dot and gray to the previous page's dot; currIndex is
			// updated only afterward, so it still names the previous page here.
			if (dots != null && dots.size() > 0) {
				dots.get(position).setBackgroundResource(R.drawable.shape_oval_blue);
				dots.get(currIndex).setBackgroundResource(R.drawable.shape_oval_gray);
			}
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}

	}

}
