/*
 * Activity shown as a confirmation dialog asking whether to cancel a download. onCreate reads
 * from, app_name and dn_task_id from the starting intent and stores the screen width and density.
 * It then builds a relative layout in code with an icon, a title, a divider, a message and two
 * buttons. The buttons get listeners that hold this activity: cancel may broadcast and then
 * finishes it, while resume only finishes it. Text is Chinese unless english is set, and onCreate
 * always sets english to false.
 */
package mobi.evnevik.android.fw3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class QueryDlg extends Activity {
	
	private boolean english;
	private int screenWidth;
	private RelativeLayout layout;
	private String appName;
	/**
	 * Package-visible so CancelClickListener can read it. taskId likewise feeds the cancel
	 * broadcast and is -1 when the extra is absent.
	 */
	String from;
	int taskId;
	/**
	 * Static and set only in onCreate. dpToPx reads it, so calling dpToPx before any QueryDlg is
	 * created multiplies by 0 and returns 0.
	 */
	public static float density;
	
	/**
	 * Rounds to the nearest pixel. With density 1.5, dpToPx(5) is 5*1.5+0.5 = 8.0, giving 8.
	 * dpToPx(-2) is (int)(-2.5), and because the cast truncates toward zero the result is -2.
	 */
	public static int dpToPx(float dp) {
		return (int)(dp * density + 0.5f) ;
	}

	private void buildLayout() {
		ImageView titleIcon = new ImageView(this);
		titleIcon.setBackgroundResource(android.R.drawable.ic_dialog_info);
		titleIcon.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), 0);
		// The numeric ids 1 to 6 and 20 let the relative layout rules refer to sibling views by
		// id.
		titleIcon.setId(1);
		
		LayoutParams iconLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconLayout.topMargin = dpToPx(10);
		iconLayout.addRule(RelativeLayout.RIGHT_OF);
		iconLayout.leftMargin = dpToPx(5);
		
		TextView tv_title = new TextView(this);
		if (this.english) {
			tv_title.setText("Cancel Download");
		} else {
			tv_title.setText("取消");
		}
		tv_title.setId(2);
		tv_title.setMaxLines(1);
		tv_title.setTextSize(25);
		tv_title.setPadding(dpToPx(5), 0, dpToPx(5), 0);
		
		LayoutParams tvTitleLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTitleLayout.addRule(RelativeLayout.ALIGN_TOP, titleIcon.getId());
		tvTitleLayout.topMargin = dpToPx(-2);
		tvTitleLayout.addRule(RelativeLayout.RIGHT_OF, titleIcon.getId());
		
		ImageView divider = new ImageView(this);
		divider.setBackgroundColor(0xFFFFFFFF);
		divider.setId(3);
		divider.setPadding(0, dpToPx(15), 0, dpToPx(5));
		divider.setVisibility(View.VISIBLE);
		// The divider is one pixel tall and as wide as the screen, and a fixed 52 dp top margin
		// places it below the title.
		LayoutParams relParams = new LayoutParams(screenWidth, 1);
		relParams.addRule(RelativeLayout.BELOW);
		relParams.topMargin = dpToPx(52);
		
		TextView tv_msg = new TextView(this);
		if (this.english) {
			tv_msg.setText("Cancel downloading app " + appName + "?");
		} else {
			tv_msg.setText(appName + "正在下载是否取消？");
		}
		tv_msg.setMaxLines(8);
		tv_msg.setTextSize(20);
		tv_msg.setPadding(dpToPx(10), dpToPx(15), dpToPx(10), dpToPx(30));
		tv_msg.setId(4);				
		LayoutParams relParams2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the message below the view with id 2, which is the title text.
		relParams2.addRule(RelativeLayout.BELOW, 2);		
		
		LinearLayout buttonPanel = new LinearLayout(this);
		buttonPanel.setId(20);
		LayoutParams relParams3 = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		relParams3.addRule(RelativeLayout.BELOW, tv_msg.getId());
		relParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relParams3.leftMargin = dpToPx(4);
		relParams3.rightMargin = dpToPx(4);
		
		Button btn1 = new Button(this);
		if (this.english) {
			btn1.setText("Cancel");
		} else {
			btn1.setText("取消下载");
		}
		btn1.setId(5);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams
				(0, LayoutParams.WRAP_CONTENT);
		// Both buttons use these same params: width 0 with equal weight 20 splits the panel's
		// width evenly between them.
		linearParams.weight = 20;
		linearParams.topMargin = dpToPx(2);
		
		Button btn2 = new Button(this);
		if (this.english) {
			btn2.setText("Resume");
		} else {
			btn2.setText("继续下载");
		}
		btn2.setId(6);
		
		layout.addView(titleIcon, iconLayout);
		layout.addView(tv_title, tvTitleLayout);
		layout.addView(divider, relParams);
		layout.addView(tv_msg, relParams2);
		buttonPanel.addView(btn1, linearParams);
		buttonPanel.addView(btn2, linearParams);
		layout.addView(buttonPanel, relParams3);
		btn2.setOnClickListener(new ResumeClickListener(this));
		btn1.setOnClickListener(new CancelClickListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView and before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		setContentView(layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		density = getResources().getDisplayMetrics().density;
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		appName = intent.getStringExtra("app_name");
		// An empty name keeps the literal text null out of the message.
		if (appName == null)
			appName = "";		
		taskId = intent.getIntExtra("dn_task_id", -1);
		english = false;
		// buildLayout reads english, appName, screenWidth and density, so all of them must be set
		// before this call.
		buildLayout();
	}
}
