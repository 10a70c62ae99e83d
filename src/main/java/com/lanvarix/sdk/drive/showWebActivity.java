package com.lanvarix.sdk.drive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.down.FileDownload;
import com.lanvarix.sdk.util.LogTools;

import java.io.InputStream;
import java.net.URL;

/**
 * The pushed ad, from the notification's extras: a download ad (PUSH_DOWN_TYPE) shows its icon,
 * texts, download button and screenshots, a page ad (PUSH_SHOWHTML_TYPE) shows its page. The
 * layout is built in code.
 */
public class showWebActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DriveManager(this).deletePushAD(0);
		final Intent intent = getIntent();
		setTitle(intent.getStringExtra("contentTitle"));
		// A missing adType counts as a download ad.
		if (intent.getIntExtra("adType", Config.PUSH_DOWN_TYPE) == Config.PUSH_SHOWHTML_TYPE) {
			WebView page = new WebView(this);
			setContentView(page);
			// For a page ad, downUrl holds the page's address.
			page.loadUrl(intent.getStringExtra("downUrl"));
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView icon = new ImageView(this);
		layout.addView(icon);
		showImage(icon, intent.getStringExtra("Iconurl"));
		TextView text = new TextView(this);
		// A missing extra shows as "null" in the text.
		text.setText(intent.getStringExtra("contentText") + "\n" + intent.getStringExtra("version")
				+ "\n" + intent.getStringExtra("AdIntroduce"));
		layout.addView(text);
		Button download = new Button(this);
		download.setText("下载");
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The application context, since the download outlives this activity, which closes
				// at once.
				new FileDownload(getApplicationContext(), intent.getStringExtra("downUrl"),
						intent.getStringExtra("AdName"), 0).start();
				finish();
			}
		});
		layout.addView(download);
		LinearLayout screenshots = new LinearLayout(this);
		String[] picUrls = intent.getStringArrayExtra("PicUrl");
		// Without a PicUrl extra the row stays empty.
		for (int i = 0; picUrls != null && i < picUrls.length; i++) {
			ImageView screenshot = new ImageView(this);
			screenshot.setAdjustViewBounds(true);
			// Width 0 with weight 1 gives each screenshot an equal share of the row.
			screenshots.addView(screenshot, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			showImage(screenshot, picUrls[i]);
		}
		layout.addView(screenshots);
		setContentView(layout);
	}

	/** Fetches the image at that address off the main thread and shows it in the view. */
	private void showImage(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					// A failed fetch leaves the view empty and is only logged.
					InputStream in = new URL(url).openStream();
					final Drawable image = Drawable.createFromStream(in, url);
					in.close();
					// Views may be changed only on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setImageDrawable(image);
						}
					});
				} catch (Exception e) {
					LogTools.v("showWebActivity", "image " + url + " failed: " + e);
				}
			}
		}.start();
	}
}
