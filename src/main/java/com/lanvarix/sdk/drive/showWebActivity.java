package com.lanvarix.sdk.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.down.FileDownload;

/**
 * The pushed ad, from the notification's extras: a download ad (PUSH_DOWN_TYPE) shows its texts
 * and a download button, a page ad (PUSH_SHOWHTML_TYPE) shows its page. The layout is built in
 * code.
 */
public class showWebActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DriveManager(this).deletePushAD(0);
		final Intent intent = getIntent();
		setTitle(intent.getStringExtra("contentTitle"));
		if (intent.getIntExtra("adType", Config.PUSH_DOWN_TYPE) == Config.PUSH_SHOWHTML_TYPE) {
			WebView page = new WebView(this);
			setContentView(page);
			page.loadUrl(intent.getStringExtra("downUrl"));
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("contentText") + "\n" + intent.getStringExtra("version")
				+ "\n" + intent.getStringExtra("AdIntroduce"));
		layout.addView(text);
		Button download = new Button(this);
		download.setText("下载");
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FileDownload(getApplicationContext(), intent.getStringExtra("downUrl"),
						intent.getStringExtra("AdName"), 0).start();
				finish();
			}
		});
		layout.addView(download);
		setContentView(layout);
	}
}
