/*
 * Shows the outcome of a boost run on a result page. It scales its views from a 720 by 1280 design
 * grid to the real screen, fills four stat tiles from string extras of the starting intent, and
 * wires buttons for settings, sharing, closing and a GlobalAgent call. onCreate reads the screen
 * size before anything else, because init and every sizing helper scale against screenHeight and
 * screenWidth. init lays out the upper, center and lower areas, then setText picks text sizes by
 * language and screen height.
 */
package mobi.evnevik.android.phoneboostzzzz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvarix.sdk.GlobalAgent;

import java.util.Locale;

import mobi.evnevik.android.phoneboostzzzz.animation.MainCirclePaintview;

public class ShowResult extends Activity implements OnClickListener {

	/**
	 * Real display size in pixels; the height scales design heights out of 1280 and the width
	 * scales design widths out of 720.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Top-left hit square, 100 design units on each side, checked in onTouchEvent; on a
	 * 1280-pixel-tall screen it spans 0 to 100 on both axes.
	 */
	private RectF rectF;
	private MainCirclePaintview mainCirclePaintview;
	/**
	 * True when the default locale language is "zh"; it selects both the text size table and the
	 * tile row layout.
	 */
	private boolean mIsLangChinese;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		rectF=new RectF(0, 0, (screenHeight*100/1280), (screenHeight*100/1280));
		init();
		findViewById(R.id.list).setVisibility(View.GONE);
		findViewById(R.id.list).setOnClickListener(this);
	}

	/**
	 * Sizes the page blocks by height only, since a width of 0 leaves the width untouched, then
	 * fills each block.
	 */
	private void init() {
		setViewSize(findViewById(R.id.result_bg), 1010, 0);
		setViewSize(findViewById(R.id.result_upper_relative), 580, 0);
		setViewSize(findViewById(R.id.result_center_relative), 430, 0);
		setViewSize(findViewById(R.id.result_lower_relative), 270, 0);

		setViewSize(findViewById(R.id.result_upper_relative_view_place), 408, 0);
		setResultUpperLayout();
		setResultCenterLayout();
		setResultLowerLayout();
		setText();
	}

	private void setResultLowerLayout() {
		setViewSize(findViewById(R.id.result_lower_relative_relative), 190, 680);
		setViewSize(findViewById(R.id.result_lower_relative_relative_upper_left), 80, 330);
		setViewSize(findViewById(R.id.result_lower_relative_relative_upper_right), 80, 330);
		setViewSize(findViewById(R.id.result_lower_relative_relative_lower), 80, 680);
		setViewSize(findViewById(R.id.result_lower_relative_relative_upper_left_share), 50, 50);
		findViewById(R.id.result_lower_relative_relative_upper_left).setOnClickListener(this);
		findViewById(R.id.result_lower_relative_relative_upper_right).setOnClickListener(this);
		findViewById(R.id.result_lower_relative_relative_lower).setOnClickListener(this);
	}

	/**
	 * All four tiles reuse one item layout, so the title and number views are looked up inside
	 * each tile's view. The numbers come straight from intent extras, and getStringExtra returns
	 * null when an extra is absent.
	 */
	private void setResultCenterLayout() {

		View view = findViewById(R.id.result_center_relative_memory);
		setLayoutSize(view, R.drawable.result_memory);
		((TextView) view.findViewById(R.id.result_item_textview_title)).setText(getResources().getString(
				R.string.result_center_text_memory));
		((TextView) view.findViewById(R.id.result_item_textview_num)).setText(getIntent().getStringExtra("memoryNum"));

		view = findViewById(R.id.result_center_relative_process);
		setLayoutSize(view, R.drawable.result_process);
		((TextView) view.findViewById(R.id.result_item_textview_title)).setText(getResources().getString(
				R.string.result_center_text_porcess));
		((TextView) view.findViewById(R.id.result_item_textview_num)).setText(getIntent().getStringExtra(
				"processesNum"));

		view = findViewById(R.id.result_center_relative_time);
		setLayoutSize(view, R.drawable.result_time);
		((TextView) view.findViewById(R.id.result_item_textview_title)).setText(getResources().getString(
				R.string.result_center_text_time));
		((TextView) view.findViewById(R.id.result_item_textview_num)).setText(getIntent().getStringExtra("time"));

		view = findViewById(R.id.result_center_relative_speed);
		setLayoutSize(view, R.drawable.result_speed);
		((TextView) view.findViewById(R.id.result_item_textview_title)).setText(getResources().getString(
				R.string.result_center_text_speed));
		((TextView) view.findViewById(R.id.result_item_textview_num)).setText(getIntent().getStringExtra("speed"));

		// Divider lines are 2 design units thick, and setViewSize keeps them visible on short
		// screens: 800 * 2 / 1280 = 1, while 480 * 2 / 1280 = 0 is raised to 1.
		setViewSize(findViewById(R.id.result_center_relative_split), 17, 714);
		setViewSize(findViewById(R.id.result_center_relative_cross_horizontal_lower), 2, 720);
		setViewSize(findViewById(R.id.result_center_relative_cross_horizontal_upper), 2, 720);
		setViewSize(findViewById(R.id.result_center_relative_cross_vertical_left), 416, 2);
		setViewSize(findViewById(R.id.result_center_relative_cross_vertical_right), 416, 2);
	}

	

	/**
	 * Buckets are tested from the tallest down. For example, a 900-pixel-tall English screen falls
	 * in the 800 bucket and gets 21, 20, 15, 25, 17. Below 320 pixels no branch matches, so the
	 * layout's own sizes stay.
	 */
	private void setText() {
		if (mIsLangChinese) {
			if (screenHeight >= 1280) {
				setTextSize(21, 19, 17, 27, 19);
			} else if (screenHeight >= 960) {
				setTextSize(21, 16, 16, 26, 17);
			} else if (screenHeight >= 800) {
				setTextSize(21, 13, 15, 25, 17);
			} else if (screenHeight >= 480) {
				setTextSize(21, 13, 15, 22, 17);
			} else if (screenHeight >= 320) {
				setTextSize(21, 12, 14, 20, 17);
			}
		} else {
			if (screenHeight >= 1280) {
				setTextSize(21, 25, 17, 27, 19);
			} else if (screenHeight >= 960) {
				setTextSize(21, 21, 16, 26, 17);
			} else if (screenHeight >= 800) {
				setTextSize(21, 20, 15, 25, 17);
			} else if (screenHeight >= 480) {
				setTextSize(21, 16, 15, 22, 17);
			} else if (screenHeight >= 320) {
				setTextSize(21, 15, 14, 20, 17);
			}
		}

	}

	/**
	 * A bare number passed to TextView.setTextSize is in scaled pixels (sp); centerTitle and
	 * bothNum apply to all four tiles, and bottom applies to all three button labels.
	 */
	private void setTextSize(int uppertitle, int upperBottomTitle, int centerTitle, int bothNum, int bottom) {
		((TextView) findViewById(R.id.result_upper_textview_title)).setTextSize(uppertitle);
		((TextView) findViewById(R.id.result_upper_relative_text_title)).setTextSize(upperBottomTitle);

		setCenterTextSize(findViewById(R.id.result_center_relative_memory), centerTitle, bothNum);
		setCenterTextSize(findViewById(R.id.result_center_relative_process), centerTitle, bothNum);
		setCenterTextSize(findViewById(R.id.result_center_relative_speed), centerTitle, bothNum);
		setCenterTextSize(findViewById(R.id.result_center_relative_time), centerTitle, bothNum);

		((TextView) findViewById(R.id.result_lower_relative_relative_upper_left_textview)).setTextSize(bottom);
		((TextView) findViewById(R.id.result_lower_relative_relative_upper_right_textview)).setTextSize(bottom);
		((TextView) findViewById(R.id.result_lower_relative_relative_lower_textview)).setTextSize(bottom);
	}

	private void setCenterTextSize(View item, int title, int num) {
		((TextView) item.findViewById(R.id.result_item_textview_num)).setTextSize(num);
		((TextView) item.findViewById(R.id.result_item_textview_title)).setTextSize(title);
	}

	/**
	 * setScreenSize must run before setDisplayHook, because the hook box is placed around the
	 * centerX it computes. The circle center is 30 + 305 design units down (335 pixels on a
	 * 1280-tall screen), radius 0 selects the default ring sizes, and setAngle(100) gives a full
	 * 360-degree sweep. invalidate is needed because neither setter redraws.
	 */
	private void setResultUpperLayout() {
		setViewSize(findViewById(R.id.result_upper_relative_title), 83, 0);
		setViewSize(findViewById(R.id.result_upper_relative_title_imageview_more), 48, 48);
		findViewById(R.id.result_upper_relative_title_imageview_more).setOnClickListener(this);

		mainCirclePaintview = (MainCirclePaintview) findViewById(R.id.result_upper_circle_paintview);
		mainCirclePaintview.setScreenSize(screenWidth, screenHeight, 30, (screenHeight * 305 / 1280), 0);
		mainCirclePaintview.setAngle(100);
		mainCirclePaintview.setDisplayHook(true, screenWidth, screenHeight);
		mainCirclePaintview.invalidate();
	}

	private void setLayoutSize(View layout, int resourceId) {
		setViewSize(layout, 215, 360);
		setViewSize(layout.findViewById(R.id.result_item_view_place1), 29, 0);

		LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.result_item_relativelayout);
		setViewSize(layout2, 60, 0);

		// The LayoutParams built in each branch replace the ones just sized by
		// setViewSize(layout2, 60, 0), so the row height is recomputed as 60 scaled units without
		// the 1-pixel minimum. Chinese gets a centered, content-wide row; other languages get a
		// full-width row after a 35-unit spacer.
		if (mIsLangChinese) {
			setViewSize(layout.findViewById(R.id.result_item_relativelayout_view_place), 0, 1);

			LinearLayout.LayoutParams imagepar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					screenHeight * 60 / 1280);
			imagepar.gravity = Gravity.CENTER_HORIZONTAL;
			layout2.setLayoutParams(imagepar);

		} else {
			setViewSize(layout.findViewById(R.id.result_item_relativelayout_view_place), 0, 35);

			LinearLayout.LayoutParams imagepar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					screenHeight * 60 / 1280);
			layout2.setLayoutParams(imagepar);

		}

		setViewSize(layout.findViewById(R.id.result_item_relativelayout_textviewnum), 125, 360);
		setViewSize(layout.findViewById(R.id.result_item_imageview), 60, 60);
		((ImageView) layout.findViewById(R.id.result_item_imageview)).setImageResource(resourceId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");

		onCKUStateChanged();
	}

	public void onCKUStateChanged() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Height is scaled by screenHeight/1280 and width by screenWidth/720, each truncated and
	 * raised to 1 if it comes out 0; an argument of 0 leaves that dimension alone. Example on a
	 * 480 by 800 screen: a length of 83 gives 51 and a width of 48 gives 32. It edits the view's
	 * existing LayoutParams in place.
	 */
	private void setViewSize(View view, int lenghth, int width) {
		if (lenghth != 0) {
			int viewLength = screenHeight * lenghth / 1280;
			if (viewLength == 0) {
				viewLength = 1;
			}
			view.getLayoutParams().height = viewLength;
		}
		if (width != 0) {
			int viewWidth = screenWidth * width / 720;
			if (viewWidth == 0) {
				viewWidth = 1;
			}
			view.getLayoutParams().width = viewWidth;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed; a press starting
		// inside rectF opens SettingActivity, and the event still goes on to default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (rectF.contains(event.getX(), event.getY())) {// 跳转到辅助界面
				Intent it = new Intent(this, SettingActivity.class);
				startActivity(it);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.result_upper_relative_title_imageview_more :
				Intent it = new Intent(this, SettingActivity.class);
				startActivity(it);
				break;
			case R.id.result_lower_relative_relative_upper_left :
				Intent shareIt = new Intent(android.content.Intent.ACTION_SEND);
				shareIt.setType("text/*");
				shareIt.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.action_settings));
				shareIt.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_intent_text));
				startActivity(shareIt);
				break;
			case R.id.result_lower_relative_relative_upper_right :
				finish();
				break;
			case R.id.result_lower_relative_relative_lower :
				GlobalAgent.startRecommed(this);
				break;
		}

	}

}
