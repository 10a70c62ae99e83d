package com.lanvarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lanvarix.sdk.config.Config;
import com.lanvarix.sdk.db.PushAdInfoDAO;
import com.lanvarix.sdk.down.FileDownload;
import com.lanvarix.sdk.drive.recommedActivity;
import com.lanvarix.sdk.drive.showWebActivity;
import com.lanvarix.sdk.util.UtilComm;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
// instrumented, the SDK reads Robolectric's clock as its wall clock: the push tests set it and let it run
@org.robolectric.annotation.Config(instrumentedPackages = "com.lanvarix.sdk")
public class SdkTest {
	private static final File FOLDER = new File("target/standin-sdk");
	private StandInServer server;
	private Application context;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// Each test starts from fresh singletons, so no state from an earlier test carries over.
		Host.resetSingletons();
		server = Host.server(FOLDER);
		context = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Cleared so that the waits on stat events see only this test's calls.
		StatService.CALLS.clear();
		writeApk(new File(FOLDER, "game.apk"), 2048);
		// HTML saved under an .apk name, for the test where the download is not an APK.
		Files.write(new File(FOLDER, "page.apk").toPath(), "<html></html>".getBytes());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Writes an APK (it holds AndroidManifest.xml) of about that many bytes. */
	private static void writeApk(File file, int size) throws Exception {
		ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(file));
		// Stored without compression, so the file is about size bytes; 30 << 20 gives 31457280
		// bytes, about 30 MB.
		apk.setLevel(Deflater.NO_COMPRESSION);
		apk.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		apk.write(new byte[size]);
		apk.close();
	}

	/**
	 * Today at that hour, in the default time zone; e.g. today(12) is noon.
	 */
	private static long today(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Stores two download ads, and those schedule settings, in the answer format GlobalAgent parses. */
	private void storeAds(String settings) throws Exception {
		// %d takes the adid and %s the title. settings is placed before "list", so a non-empty
		// value must end with a comma.
		String ad = "{\"adid\":%d,\"title\":\"%s\",\"ad\":\"A new game\",\"introduce\":\"Play it\",\"version\":\"2.1\","
				+ "\"urltype\":" + Config.PUSH_DOWN_TYPE + ",\"url\":\"http://dl.example/game.apk\",\"icon\":\"http://dl.example/icon.png\","
				+ "\"screenshots\":[\"http://dl.example/s1.png\",\"http://dl.example/s2.png\"]}";
		GlobalAgent.storePushAdInfo(context, new PushAdInfoDAO(context), new JSONObject("{\"code\":200," + settings
				+ "\"list\":[" + String.format(ad, 7, "Game") + "," + String.format(ad, 8, "Puzzle") + "]}"));
	}

	/** Lets the clock run from one pass of the push schedule to the next until the condition holds. */
	private static void runPassesUntil(BooleanSupplier condition) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each pass waits until the main looper has a task scheduled, checks, then runs to that
		// task, which moves the clock forward.
		for (int pass = 0; pass < 5; pass++) {
			Host.waitFor(() -> !main.getNextScheduledTaskTime().isZero());
			if (condition.getAsBoolean()) {
				return;
			}
			main.runToNextTask();
		}
		throw new AssertionError("not within five passes");
	}

	private static void writeImage(String name, int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// One colour is written straight into the pixel buffer; TYPE_INT_RGB ignores the top byte.
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
		ImageIO.write(image, "png", new File(FOLDER, name));
	}

	@Test
	public void theRecommendBridgeDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// About 30 MB, so the length check at the end tells it apart from the 100-byte file below.
		writeApk(new File(FOLDER, "game.apk"), 30 << 20);
		// another app's file under the name the download takes, in the card's shared folder
		File shared = new File(Environment.getExternalStorageDirectory(), "sdk_download/" + UtilComm.encMD5("/game.apk") + ".apk");
		shared.getParentFile().mkdirs();
		writeApk(shared, 100);
		GlobalAgent.startRecommed(context);
		Intent page = shadowOf(context).getNextStartedActivity();
		assertEquals(recommedActivity.class.getName(), page.getComponent().getClassName());
		recommedActivity recommend = Robolectric.buildActivity(recommedActivity.class, page).setup().get();

		// a link to another site leaves the page, and its download bridge, for the browser
		WebView view = (WebView) ((ViewGroup) ((ViewGroup) recommend.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		String home = shadowOf(view).getLastLoadedUrl();
		// A link to another host is not loaded in the page, which keeps its last URL; it goes to
		// the browser instead.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page");
		assertEquals(home, shadowOf(view).getLastLoadedUrl());
		Intent browser = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/page", browser.getDataString());

		recommend.beginDown("http://dl.example/game.apk", "Game", "com.example.game");
		// This stat event marks a finished recommend download.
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
		assertNull(shadowOf(context).getNextStartedActivity());
		// The file that is not an APK is deleted, and no installer is started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "sdk_download/" + UtilComm.encMD5("/page.apk") + ".apk").exists());
	}

	@Test
	public void withoutACardTheApkIsKeptInTheFilesFolder() throws Exception {
		// With the card unmounted, the download goes to the app's files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Robolectric.buildActivity(recommedActivity.class).setup().get().beginDown("http://dl.example/game.apk", "Game", "com.example.game");
		Host.waitFor(() -> StatService.CALLS.contains("onEvent 20140914005 rommend_down_complete 1"));
		assertEquals(context.getFilesDir(), new File(shadowOf(context).getNextStartedActivity().getData().getPath()).getParentFile());
	}

	@Test
	public void aDownloadWhoseFileCannotBeWrittenEndsWithTheErrorToast() throws Exception {
		// a plain file stands where the download folder belongs
		Files.write(new File(Environment.getExternalStorageDirectory(), "sdk_download").toPath(), new byte[0]);
		FileDownload download = new FileDownload(context, "http://dl.example/game.apk", "Game", 1);
		download.start();
		Host.waitFor(() -> "下载出错，请检查网络!".equals(ShadowToast.getTextOfLatestToast()), 40000);
		// The thread must end after the error toast, not hang.
		download.join(5000);
		assertFalse(download.isAlive());
	}

	@Test
	public void pushesComeWhileTheAppRunsAndTheTappedOneShowsItsImagesAndDownloadsIt() throws Exception {
		writeImage("icon.png", 96, 96, 0xFF9800);
		writeImage("s1.png", 240, 400, 0x2196F3);
		writeImage("s2.png", 240, 400, 0x4CAF50);
		// Robolectric's uptime follows the time set here, so it is compared below with wall-clock
		// times.
		SystemClock.setCurrentTimeMillis(today(12));
		storeAds("");
		GlobalAgent.init(context);
		runPassesUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The first push comes DEFAULT_FIRST_PUSH_TIME after noon; 60000 lets it be off by up to a
		// minute.
		assertEquals(today(12) + Config.DEFAULT_FIRST_PUSH_TIME, SystemClock.uptimeMillis(), 60000);
		assertEquals("Game", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		// Ads are pushed in stored order, Game and then Puzzle; the newest notification is at
		// index 0.
		runPassesUntil(() -> shadowOf(nm).getAllNotifications().get(0).tickerText.toString().equals("Puzzle"));
		assertEquals(today(12) + Config.DEFAULT_FIRST_PUSH_TIME + Config.DEFAULT_PUSH_INTERVAL, SystemClock.uptimeMillis(), 60000);

		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(showWebActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(Config.PUSH_DOWN_TYPE, tap.getIntExtra("adType", -1));
		assertEquals("http://dl.example/game.apk", tap.getStringExtra("downUrl"));
		showWebActivity shown = Robolectric.buildActivity(showWebActivity.class, tap).setup().get();
		LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		// The text is the ad line, the version and the introduction, joined by newlines.
		assertEquals("A new game\n2.1\nPlay it", ((TextView) layout.getChildAt(1)).getText().toString());
		// Children of the layout: 0 icon, 1 text, 2 download button, 3 screenshots.
		LinearLayout screenshots = (LinearLayout) layout.getChildAt(3);
		Host.waitFor(() -> ((ImageView) layout.getChildAt(0)).getDrawable() != null
				&& ((ImageView) screenshots.getChildAt(0)).getDrawable() != null && ((ImageView) screenshots.getChildAt(1)).getDrawable() != null);
		((Button) layout.getChildAt(2)).performClick();
		Host.waitFor(() -> StatService.CALLS.contains("onEvent 20140914001 down_push_complete 1"));
	}

	@Test
	public void outsideThePushHoursNothingIsPostedAndTheNextPassWaitsForTheirStart() throws Exception {
		// 23:00, outside the push hours.
		SystemClock.setCurrentTimeMillis(today(23));
		storeAds("\"adinfointerval\":" + 24 * Config.DEFAULT_AD_INFO_TIME_INTERVAL + ",");
		// Cleared so that the first-run push does not post at once.
		Config.setHasFirstRunPushAd(context, false);
		GlobalAgent.init(context);
		runPassesUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The pass waits for the start of the push hours, measured from today's 08:00 plus 24 push
		// intervals.
		assertEquals(today(8) + 24 * Config.DEFAULT_PUSH_INTERVAL, SystemClock.uptimeMillis(), 60000);
	}

	@Test
	public void theUpdateCheckReportsThatItsAddressGaveNoAnswer() throws Exception {
		GlobalAgent.checkUpdate(context);
		Host.waitFor(() -> ShadowLog.getLogsForTag("GlobalAgent").stream().anyMatch(l -> l.msg.startsWith("update check failed")));
	}
}
