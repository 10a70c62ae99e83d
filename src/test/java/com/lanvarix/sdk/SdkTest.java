package com.lanvarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.db.PushAdInfoDAO;
import com.lanvarix.sdk.drive.recommedActivity;
import com.lanvarix.sdk.drive.showWebActivity;
import com.lanvarix.sdk.vo.PushAdInfoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private static final File FOLDER = new File("target/standin-sdk");
	private StandInServer server;
	private Application context;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		Host.resetSingletons();
		server = Host.server(FOLDER);
		context = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StatService.CALLS.clear();
		writeApk(2048);
		Files.write(new File(FOLDER, "page.apk").toPath(), "<html></html>".getBytes());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Serves game.apk: an APK (it holds AndroidManifest.xml) of about that many bytes. */
	private static void writeApk(int size) throws Exception {
		ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(new File(FOLDER, "game.apk")));
		apk.setLevel(Deflater.NO_COMPRESSION);
		apk.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		apk.write(new byte[size]);
		apk.close();
	}

	private static long today(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private void storeAd(String title) {
		PushAdInfoVO ad = new PushAdInfoVO();
		ad.adID = 7;
		ad.title = title;
		ad.ad = "A new game";
		ad.url = "http://dl.example/game.apk";
		ad.urlType = Config.PUSH_DOWN_TYPE;
		ad.adVersion = "2.1";
		ad.adIntroduce = "Play it";
		ad.screenshots = new String[] { "http://dl.example/s1.png" };
		new PushAdInfoDAO(context).insert(ad);
	}

	@Test
	public void theRecommendBridgeDownloadsTheApkAndOpensTheInstaller() throws Exception {
		writeApk(30 << 20);
		GlobalAgent.startRecommed(context);
		Intent page = shadowOf(context).getNextStartedActivity();
		assertEquals(recommedActivity.class.getName(), page.getComponent().getClassName());
		recommedActivity recommend = Robolectric.buildActivity(recommedActivity.class, page).setup().get();

		recommend.beginDown("http://dl.example/game.apk", "Game", "com.example.game");
		Host.waitFor(() -> StatService.CALLS.contains("onEvent 20140914005 rommend_down_complete 1"));
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 30 << 20);
		assertEquals("com.example.game", Config.AdPackName);
	}

	@Test
	public void aDownloadThatIsNoApkIsDeletedWithAToast() throws Exception {
		recommedActivity recommend = Robolectric.buildActivity(recommedActivity.class).setup().get();
		recommend.beginDown("http://dl.example/page.apk", "Page", "com.example.page");
		Host.waitFor(() -> "下载包出错!请重新下载".equals(ShadowToast.getTextOfLatestToast()));
		Intent install = shadowOf(context).getNextStartedActivity();
		assertFalse(new File(install.getData().getPath()).exists());
	}

	@Test
	public void aDuePushPostsTheStoredAdWhoseTapShowsItAndDownloadsIt() throws Exception {
		storeAd("Game");
		Config.setHasFirstRunPushAd(context, false);
		Config.setNextPushADTime(context, today(12) - 1000);
		GlobalAgent.runPushSchedule(context, today(12));

		Notification push = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Game", push.tickerText.toString());
		assertEquals(today(12) + Config.DEFAULT_PUSH_INTERVAL, Config.getNextPushADTime(context));
		assertEquals(1, Config.getPushAdIndex(context));
		Intent tap = shadowOf(push.contentIntent).getSavedIntent();
		assertEquals(showWebActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Config.PUSH_DOWN_TYPE, tap.getIntExtra("adType", -1));
		assertEquals("http://dl.example/game.apk", tap.getStringExtra("downUrl"));
		assertEquals("http://dl.example/s1.png", tap.getStringArrayExtra("PicUrl")[0]);

		showWebActivity shown = Robolectric.buildActivity(showWebActivity.class, tap).setup().get();
		LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("A new game\n2.1\nPlay it", ((TextView) layout.getChildAt(0)).getText().toString());
		((Button) layout.getChildAt(1)).performClick();
		Host.waitFor(() -> StatService.CALLS.contains("onEvent 20140914001 down_push_complete 1"));
	}

	@Test
	public void aPushOutsideThePushHoursPostsNothing() throws Exception {
		storeAd("Game");
		Config.setHasFirstRunPushAd(context, false);
		Config.setNextPushADTime(context, 0);
		GlobalAgent.runPushSchedule(context, today(23));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(0, Config.getPushAdIndex(context));
	}

	@Test
	public void theUpdateCheckReportsThatItsAddressGaveNoAnswer() throws Exception {
		GlobalAgent.checkUpdate(context);
		Host.waitFor(() -> ShadowLog.getLogsForTag("GlobalAgent").stream().anyMatch(l -> l.msg.startsWith("update check failed")));
	}
}
