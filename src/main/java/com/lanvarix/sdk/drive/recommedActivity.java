package com.lanvarix.sdk.drive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.down.FileDownload;
import com.lanvarix.sdk.util.UtilComm;

public class recommedActivity extends Activity {
	private WebView wv;
	private Context mContext;
	private ProgressBar bar;
	private Thread th;
	private String url="aDBHbTg2NXR5MC9Kc2F0Q2ltay9uc2cuem4yb29wZmRjcDovZD9SYmRhPDRkUTl0PSVtMTgxQWhXcy46VUA3Lk9ZL29kZD0xNzA=";
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setHtml5Info();
		this.initHomePage();
		StatService.onEvent(mContext, "20140914004", "open_recommed", 1);
	}

	/*
	 * 构建布局：WebView及居中的进度条
	 */
	private void setHtml5Info() {
		RelativeLayout layoutMian = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layoutMainParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addContentView(layoutMian, layoutMainParams);

		wv = new WebView(this);
		RelativeLayout.LayoutParams layoutWbParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutMian.addView(wv, layoutWbParams);

		bar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleLarge);
		bar.setVisibility(View.VISIBLE);
		bar.setIndeterminate(false);
		RelativeLayout.LayoutParams layoutProgressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutMian.addView(bar, layoutProgressParams);

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void initHomePage() {

		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(this, "javatojs");
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		final String home = UtilComm.decryption(url);
		wv.loadUrl(home);
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有主页所在站点的链接在带下载接口的页面中打开，其他站点交给浏览器
				String host = Uri.parse(url).getHost();
				if (host != null && host.equals(Uri.parse(home).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					bar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	/*
	 * javascript交互部分*************************************************
	 */
	/****开始下载***下载路径，下载文件名，包名*****/
	@JavascriptInterface
	public void beginDown(final String Apkurl, final String DownName,final String PackageName) {
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				UtilComm.showToast(mContext, "下载开始！",false);
				th = new FileDownload(mContext,Apkurl,DownName,1);
				th.start();
				Config.AdPackName=PackageName;
			}
		});
	}

	// *****************************javascript交互部分结束*******************************************//
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return false;
	}

}
