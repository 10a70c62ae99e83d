package mobi.evnevik.android.fw3.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import mobi.evnevik.android.framework.ckucontrol.bean.DataItem;
import mobi.evnevik.android.fw3.QueryDlg;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.JumpType;
import mobi.evnevik.android.fw3.common.helper.Language;
import mobi.evnevik.android.fw3.common.helper.UrlOpenHelper;
import mobi.evnevik.android.fw3.download2.CompletionListener;
import mobi.evnevik.android.fw3.download2.DownloadItem;
import standin.StandInServer;
import testsupport.Host;
import testsupport.LegacyStorageRequestShadow;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final File FOLDER = new File("target/standin-download");
	private StandInServer server;
	private Application context;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		Host.resetSingletons();
		server = Host.server(FOLDER);
		new File(FOLDER, "apps").mkdirs();
		// The size assertions below compare against this 300000-byte length.
		Files.write(new File(FOLDER, "apps/a.apk").toPath(), new byte[300000]);
		context = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Storage must read as mounted before any task starts writing under the CommonUtils
		// directories.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TCUManager3.getInstance().setContext(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<String> requestsTo(String path) {
		// Unlike the tracking test, there is no trailing "?" here. Callers add it where they want
		// query requests only, and "none.png" matches anywhere in a request line.
		return server.requests.stream().filter(r -> r.contains(path)).collect(Collectors.toList());
	}

	private DownloadTask task(String url) {
		DownloadTask task = new DownloadTask(context, url, JumpType.LIST, Language.ENGLISH);
		// The package name is padded with spaces, while the added-package broadcast below uses
		// "com.example.a" without them. The notification is only cleared if the two are matched
		// once trimmed.
		task.setAppInfo("App A", " com.example.a ", "a1");
		return task;
	}

	@Test
	public void anApkIsDownloadedWithItsNotificationInstalledAndReportedOnceAdded() throws Exception {
		DownloadTask task = task("http://dl.example/apps/a.apk");
		task.setTrackInfo(null, true);
		task.start();

		Host.waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		// The installer must point at the file named by getApkName under DOWNLOAD_DIR, holding all
		// 300000 bytes.
		assertEquals(new File(CommonUtils.DOWNLOAD_DIR, task.getApkName()).getPath(), apk.getPath());
		assertEquals(300000, apk.length());
		Notification done = shadowOf(nm).getNotification(task.taskId);
		assertEquals("App A complete. Tap to install.", shadowOf(done).getContentText().toString());
		// A finished download is reported on index/4 with d_complete=1. The tests below expect 0
		// for a refused download and -1 for a cancelled one.
		Host.waitFor(() -> requestsTo("/list31/inform/index/4?").stream().anyMatch(r -> r.contains("d_complete=1")));

		PackageInfo added = new PackageInfo();
		added.packageName = "com.example.a";
		// The package has to be known to the package manager before the broadcast is sent.
		shadowOf(context.getPackageManager()).installPackage(added);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")));
		// Runs the receiver, so the notification is already gone at the next assertion.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(nm).getNotification(task.taskId));
		Host.waitFor(() -> requestsTo("/list31/inform/index/5?").stream().anyMatch(r -> r.contains("adid=a1")));
	}

	@Test
	public void aRefusedDownloadShowsARetryNotificationAndIsTracked() throws Exception {
		DownloadTask task = task("http://dl.example/apps/missing.apk");
		task.start();
		Host.waitFor(() -> shadowOf(nm).getNotification(task.taskId) != null);
		Notification failed = shadowOf(nm).getNotification(task.taskId);
		assertEquals("App A failed. Tap to retry.", shadowOf(failed).getContentText().toString());
		assertEquals("mobi.evnevik.android.fw.DOWNLOAD_RETRY", shadowOf(failed.contentIntent).getSavedIntent().getAction());
		Host.waitFor(() -> requestsTo("/list31/inform/index/4?").stream().anyMatch(r -> r.contains("d_complete=0")));

		failed.contentIntent.send();
		// The count of 2 includes the first, refused request. The retry must fetch the file once
		// more.
		Host.waitFor(() -> requestsTo("/apps/missing.apk").size() == 2);
	}

	@Test
	public void tappingTheProgressAsksWhetherToCancelAndCancelStopsTheDownload() throws Exception {
		DownloadTask task = task("http://dl.example/apps/a.apk");
		task.start();
		context.sendBroadcast(new Intent("mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ").putExtra("dn_task_id", task.taskId));
		ShadowLooper.idleMainLooper();
		Intent ask = shadowOf(context).getNextStartedActivity();
		// Intents without a component are skipped until the dialog's explicit one turns up.
		while (ask.getComponent() == null) {
			ask = shadowOf(context).getNextStartedActivity();
		}
		assertEquals(QueryDlg.class.getName(), ask.getComponent().getClassName());

		// The same intent is built twice. In the first dialog, button 6 only finishes it; in the
		// second, button 5 cancels the download.
		QueryDlg resume = Robolectric.buildActivity(QueryDlg.class, ask).setup().get();
		((Button) resume.findViewById(6)).performClick();
		assertTrue(resume.isFinishing());
		QueryDlg dialog = Robolectric.buildActivity(QueryDlg.class, ask).setup().get();
		assertEquals("取消下载", ((Button) dialog.findViewById(5)).getText().toString());
		((Button) dialog.findViewById(5)).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isFinishing());
		// A cancel is reported as d_complete=-1 and also removes the progress notification.
		Host.waitFor(() -> requestsTo("/list31/inform/index/4?").stream().anyMatch(r -> r.contains("d_complete=-1")));
		assertNull(shadowOf(nm).getNotification(task.taskId));
	}

	@Test
	@Config(shadows = LegacyStorageRequestShadow.class)
	public void anOpenModeOneTargetGoesToTheSystemDownloadManagerAndInstallsOnCompletion() throws Exception {
		DataItem target = DataItem.parse(new JSONObject("{\"bar\":\"B\",\"slogan\":\"S\",\"openmode\":\"1\",\"uri\":\"http://dl.example/apps/a.apk\","
				+ "\"adid\":\"u1\",\"pkg\":\"com.example.u\",\"appname\":\"App U\"}"));
		UrlOpenHelper.open(context, JumpType.UPDATE, target, null);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		assertEquals(1, shadowDm.getRequestCount());
		// The request id is not known in advance. The count of 1 asserted above ensures this
		// upward scan from 0 ends.
		long id = 0;
		while (shadowDm.getRequest(id) == null) {
			id++;
		}
		DownloadManager.Request request = shadowDm.getRequest(id);
		assertEquals("App U", shadowOf(request).getTitle().toString());
		// The status is set before the completion broadcast, so the receiver reads a successful
		// download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// An openmode 1 target reports on the cku30 path, not on list31.
		Host.waitFor(() -> requestsTo("/cku30/home/cku/4?").stream().anyMatch(r -> r.contains("adid=u1")));
	}

	@Test
	public void aPackageAddedWhileADownloadWithNoPackageNameWaitsIsIgnored() {
		PackageInfo added = new PackageInfo();
		added.packageName = "com.example.other";
		shadowOf(context.getPackageManager()).installPackage(added);
		UpdateDownloader download = new UpdateDownloader(context, "http://dl.example/apps/a.apk", JumpType.UPDATE, Language.CHINESE);
		download.setAppInfo("App U", null, "u1");
		// There is no assertion: the test passes as long as a null package name does not make
		// onReceive throw.
		new PackageAddedReceiver2(download).onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
	}

	@Test
	public void theFileQueueFetchesCountsFilesAlreadyThereAndTracksFailures() throws Exception {
		// "b1" already exists, so the none.png item counts as present and is never requested.
		File there = new File(CommonUtils.IMS_DIR, "b1");
		there.getParentFile().mkdirs();
		Files.write(there.toPath(), new byte[] { 1 });
		DownloadItem fetch = item("http://dl.example/apps/a.apk", "c1");
		DownloadItem present = item("http://dl.example/apps/none.png", "b1");
		// Index 0 means the queue finished and index 1 holds the success flag. An array is used
		// because the anonymous listener can only write to an effectively final variable.
		boolean[] result = new boolean[2];
		mobi.evnevik.android.fw3.download2.DownloadManager queue = mobi.evnevik.android.fw3.download2.DownloadManager.getInstance();
		queue.setContext(context);
		queue.setListener(new CompletionListener() {
			@Override
			public void onFinished(boolean success) {
				result[0] = true;
				result[1] = success;
			}
		});
		queue.startDownloads(Arrays.asList(fetch, present), "-1");
		Host.waitFor(() -> result[0]);
		assertTrue(result[1]);
		assertEquals(300000, new File(CommonUtils.IMS_DIR, "c1").length());
		assertTrue(requestsTo("none.png").isEmpty());

		// The flag is cleared before the same listener is reused for the second batch.
		result[0] = false;
		queue.startDownloads(Arrays.asList(item("http://dl.example/apps/none.png", "d1")), "-1");
		Host.waitFor(() -> result[0]);
		assertTrue(!result[1]);
		// The failed fetch is reported with rcode=-22 and the URL-encoded message "status code:
		// 404".
		Host.waitFor(() -> requestsTo("/stat30/home/exp?").stream().anyMatch(r -> r.contains("rcode=-22") && r.contains("status+code%3A+404")));
	}

	private static DownloadItem item(String url, String fileName) {
		DownloadItem item = new DownloadItem();
		item.url = url;
		item.fileName = fileName;
		return item;
	}
}
