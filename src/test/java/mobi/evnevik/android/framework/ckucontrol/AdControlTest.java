package mobi.evnevik.android.framework.ckucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.evnevik.android.fw3.EventReceiver;
import mobi.evnevik.android.fw3.HolderService;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.NotifyCkuHelper;
import mobi.evnevik.android.fw3.common.helper.PromDbInit;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;
import mobi.evnevik.android.fw3.common.promo.AdItem;
import mobi.evnevik.android.fw3.common.store.ItemStore;
import mobi.evnevik.android.fw3.control.ActivityNotifyCKU;
import standin.StandInServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
	private static final File FOLDER = new File("target/standin-adcontrol");
	private StandInServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Fresh singletons, and the manager given the test context before any call.
		Host.resetSingletons();
		server = Host.server(FOLDER);
		context = RuntimeEnvironment.getApplication();
		TCUManager3.getInstance().setContext(context);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		for (String answer : new String[] { "notifycku31/home/notifycku/1", "cku31/home/cku/1", "adupdate30/home/adupdate/1", "icons/a1.png" }) {
			new File(FOLDER, answer).delete();
		}
	}

	private static void answer(String path, String body) throws Exception {
		File file = new File(FOLDER, path);
		file.getParentFile().mkdirs();
		// Single quotes become double quotes, so answers are written without escapes; no value can
		// hold an apostrophe.
		Files.write(file.toPath(), body.replace('\'', '"').getBytes("UTF-8"));
	}

	private List<String> requestsTo(String path) {
		return server.requests.stream().filter(r -> r.contains(path)).collect(Collectors.toList());
	}

	private static String ad(String adid, String pkg) {
		return "{'adid':'" + adid + "','appname':'App " + adid + "','size':'2M','star':'4','short_intro':'s','long_intro':'l','pkg':'"
				+ pkg + "','icon':'icons/" + adid + ".png'}";
	}

	/** Catalogue version 3 holding ad a1 (package com.example.a1). */
	private void seedCatalogue() throws Exception {
		ItemStore store = new ItemStore(context);
		store.insertAd(AdItem.parse(new JSONObject(ad("a1", "com.example.a1").replace('\'', '"'))));
		store.writeMapping(Arrays.asList("a1"), "3");
		store.writeVersion("3", 1);
		store.close();
	}

	private static String group(String show, String adid, String openmode) {
		return "{'show':'" + show + "','order':[{'adid':'" + adid + "','openmode':'" + openmode + "','uri':'" + adid + "/page'}]}";
	}

	@Test
	public void notifyCkuPostsItsNotificationWhoseTapShowsTheIconsThatOpenTheirTarget() throws Exception {
		seedCatalogue();
		answer("notifycku31/home/notifycku/1", "{'base':{'rid':'r1','reqdt':'20261212','host':'http://ads.example/'},"
				+ "'d_ctrl':{'notifycku':{'settings':{'show':'1','title':'New apps','text':'Pick one'},'icons':" + group("1", "a1", "2")
				+ "},'notifyopen':{'show':'1','title':'Open me','text':'Back again'}}}");
		new EventReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// State 6 follows a posted notify-CKU notification.
		Host.waitFor(() -> NotifyCkuHelper.getNotifyCkuState(context) == 6);
		// the notify-open notification stands beside it
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(2, shown.size());
		Notification posted = shown.stream().filter(n -> n.tickerText.toString().equals("New apps")).findFirst().get();
		// Posting is reported on notifycku/2.
		Host.waitFor(() -> !requestsTo("/notifycku31/home/notifycku/2?").isEmpty());

		Intent click = shadowOf(posted.contentIntent).getSavedIntent();
		// The tap goes through HolderService, which starts the icon screen and reports u_stat=1 on
		// notifycku/3.
		Robolectric.buildService(HolderService.class, click).create().startCommand(0, 1);
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityNotifyCKU.class.getName(), screen.getComponent().getClassName());
		Host.waitFor(() -> requestsTo("/notifycku31/home/notifycku/3?").stream().anyMatch(r -> r.contains("u_stat=1")));

		ActivityNotifyCKU icons = Robolectric.buildActivity(ActivityNotifyCKU.class, screen).setup().get();
		GridView grid = (GridView) ((android.view.ViewGroup) icons.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent opened = shadowOf(icons).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ads.example/a1/page", opened.getDataString());
		// The icon click is tracked on notifyckuicon/2 with its adid.
		Host.waitFor(() -> requestsTo("/notifycku31/home/notifyckuicon/2?").stream().anyMatch(r -> r.contains("adid=a1")));
	}

	@Test
	public void onAFreshInstallTheBundledCatalogueIsCopiedIntoTheDatabasesFolder() throws Exception {
		File databases = context.getDatabasePath("tcu_prom_v300_pkg.db").getParentFile();
		// Empties and removes the databases folder as on a fresh install; the copy has to create
		// it again.
		for (File file : databases.listFiles()) {
			file.delete();
		}
		databases.delete();
		assertTrue(PromDbInit.copyPackageDb(context));
		assertEquals(context.getAssets().open("tcu3/tcu_prom_v300_pkg.db").available(), context.getDatabasePath("tcu_prom_v300_pkg.db").length());
	}

	@Test
	public void notifyOpenTapLaunchesTheAppClearingIsTrackedAndAFailedRequestSavesState4() throws Exception {
		Intent open = new Intent("tcu3.notifyopen.intent.action.CLICK").putExtra("adid", "x");
		Robolectric.buildService(HolderService.class, open).create().startCommand(0, 1);
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The launch from a notify-open tap carries "from" so the app can tell where it came from.
		assertEquals("tcu3.notifyopen", launched.getStringExtra("from"));
		Intent clear = new Intent("tcu3.notifycku.intent.action.CLEAR").putExtra("adid", "y");
		Robolectric.buildService(HolderService.class, clear).create().startCommand(0, 2);
		// Clearing the notification is reported as u_stat=-1 with that adid.
		Host.waitFor(() -> requestsTo("/notifycku31/home/notifycku/3?").stream().anyMatch(r -> r.contains("u_stat=-1") && r.contains("adid=y")));

		// No answer file was written, so the request fails and state 4 is stored.
		new EventReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
		Host.waitFor(() -> NotifyCkuHelper.getNotifyCkuState(context) == 4);
	}

	/**
	 * The day counts that the request and CkuShowTask read keep their date and count under one
	 * pref key, since the first commit hides both key names as blanks: the second read fails, so
	 * the backup request and the answer's show task stay stopped; the main request goes out.
	 */
	@Test
	public void tcCkuSendsItsMainRequestAndTracksItsFailure() throws Exception {
		try {
			TCUManager3.getInstance().issueTCCKU(Robolectric.buildActivity(Activity.class).setup().get());
		} catch (ClassCastException stoppedByTheHiddenKeys) {
		}
		Host.waitFor(() -> {
			// Hits stay in memory until a dispatch, so each poll dispatches before it looks.
			TCUManager3.getInstance().dispatch();
			return requestsTo("/cku30/home/ckufail?").stream().anyMatch(r -> r.contains("rcode=404"));
		});
		// Exactly one main request goes out.
		assertEquals(1, requestsTo("cnupdate3.alpha.example/cku31/home/cku/1?").size());
	}

	@Test
	public void aWorkerSendsEveryTaskQueuedOnIt() throws Exception {
		TaskManager worker = new TaskManager(context);
		Map<String, Object> params = new HashMap<>();
		params.put("hitType", UrlBuilder.ADUPDATE);
		worker.track(params);
		worker.track(params);
		Host.waitFor(() -> requestsTo("/adupdate30/home/adupdate/1?").size() == 2);
		// Stops the worker so its thread does not outlive the test.
		worker.shutdown();
	}

	@Test
	public void anAnswerForARequestWithNoActivityShowsNothing() {
		// An answer with a null activity must return without showing anything or throwing.
		new CkuShowTask(null, null, 0, true).run();
	}

	@Test
	public void catalogueUpdateStoresANewerVersionWithItsIconsAndSkipsAnOlderOne() throws Exception {
		// Mounted, so the icons can be saved under IMS_DIR.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answer("icons/a1.png", "PNG");
		answer("adupdate30/home/adupdate/1", "{'base':{'reqdt':'20261212','host':'http://ads.example/'},'ads':{'v':'7','num':1,'list':["
				+ ad("a1", "com.example.a1") + "]}}");
		CkuManager.getInstance().init(context);
		CkuManager.getInstance().trackEvent(null);

		// code=1 reports that the newer version was stored.
		Host.waitFor(() -> requestsTo("/adupdate30/home/adupdate/2?").stream().anyMatch(r -> r.contains("code=1")));
		assertEquals("7", CommonUtils.getLocalAdVersion(context));
		assertEquals(1, CommonUtils.getAdCount(context, "com.example.a1"));
		assertTrue(new File(CommonUtils.IMS_DIR, "a1").exists());
		assertTrue(requestsTo("http://ads.example/icons/a1.png").size() >= 1);

		// The same answer, version 7, comes again; since it is not newer, it is skipped and
		// reported as code=-4.
		CkuManager.getInstance().trackEvent(null);
		Host.waitFor(() -> requestsTo("/adupdate30/home/adupdate/2?").stream().anyMatch(r -> r.contains("code=-4")));
	}

	@Test
	public void aMalformedAnswerIsTrackedAsAnExceptionHit() throws Exception {
		answer("cku31/home/cku/1", "not json");
		try {
			TCUManager3.getInstance().issueTCCKU(Robolectric.buildActivity(Activity.class).setup().get());
		} catch (ClassCastException stoppedByTheHiddenKeys) {
		}
		// The message arrives form-encoded, with its spaces sent as "+".
		Host.waitFor(() -> requestsTo("/stat30/home/exp?").stream().anyMatch(r -> r.contains("rcode=-1")
				&& r.contains("Whole+structure+format+error")));
	}
}
