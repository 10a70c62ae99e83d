package mobi.evnevik.android.phoneboostzzzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.lanvarix.sdk.drive.recommedActivity;

import mobi.evnevik.android.phoneboostzzzz.util.Util;

import testsupport.Host;
import testsupport.ProcessMemoryShadow;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ProcessMemoryShadow.class)
public class BoosterScreensTest {
	private Context context;
	private ActivityManager am;

	@Before
	public void setUp() throws Exception {
		Host.resetSingletons();
		context = RuntimeEnvironment.getApplication();
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 2048 MB total with 1536 MB free is (2048 - 1536) / 2048 = 25% used. The free figure
		// reads as 1536 / 1024 = "1.50".
		PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("totalMem", 2048f).commit();
		setFreeMemory(1536);
	}

	private void setFreeMemory(long mb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// mb is a long, so the product stays in long arithmetic. For example, 1536 MB is
		// 1610612736 bytes.
		info.availMem = mb * 1024 * 1024;
		shadowOf(am).setMemoryInfo(info);
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, pid, null);
		// Every test process has the same importance, so only the package name decides whether the
		// clean list takes it.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		return p;
	}

	private static String text(MainActivity main, int cell) {
		return ((TextView) main.findViewById(cell).findViewById(R.id.main_item_textView2)).getText().toString();
	}

	@Test
	public void guideShowsThreePagesOnceThenOpensTheDashboard() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("from", "launcher")).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		help.findViewById(R.id.help_viewpager_item_imagebutton).performClick();

		assertTrue(help.isFinishing());
		// The guide stores isFirst=false, which makes the next launch skip the pager.
		assertTrue(!context.getSharedPreferences("mobi.evnevik.android.timer_preferences", 0).getBoolean("isFirst", true));
		Intent main = shadowOf(help).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("launcher", main.getStringExtra("from"));

		// Only create is run, because the activity finishes during onCreate without inflating the
		// pager.
		HelpActivity again = Robolectric.buildActivity(HelpActivity.class).create().get();
		assertTrue(again.isFinishing());
		assertNull(again.findViewById(R.id.vPager));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dashboardShowsMemoryProcessesCpuAndStandbyAndRefreshes() throws Exception {
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.a", 11), process("com.example.b", 12)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("25", ((TextView) main.findViewById(R.id.relativeLayout_upperpart_text_num)).getText().toString());
		assertEquals("1.50", text(main, R.id.linearlayout_lowerpart_left_memory));
		assertEquals("2", text(main, R.id.linearlayout_lowerpart_right_process));

		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		ShadowLooper.idleMainLooper();
		// At 50% battery the estimate is "13h 0m". At 0% it does not reach zero but shows "10min".
		assertEquals("13h 0m", text(main, R.id.linearlayout_lowerpart_left_time));
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 0).putExtra("scale", 100));
		ShadowLooper.idleMainLooper();
		assertEquals("10min", text(main, R.id.linearlayout_lowerpart_left_time));

		// this host has no /system/bin/top: the reading stays at 0%
		setFreeMemory(512);
		Host.waitFor(() -> text(main, R.id.linearlayout_lowerpart_left_memory).equals("512"));
		assertEquals("0%", text(main, R.id.linearlayout_lowerpart_right_cpu));
		assertEquals("MB", ((TextView) main.findViewById(R.id.linearlayout_lowerpart_left_memory)
				.findViewById(R.id.main_item_textView3)).getText().toString());

		// Each value cell's bottom edge must fall inside the window height.
		int windowHeight = main.getWindow().getDecorView().getHeight();
		for (int cell : new int[] { R.id.linearlayout_lowerpart_left_memory, R.id.linearlayout_lowerpart_left_time,
				R.id.linearlayout_lowerpart_right_process, R.id.linearlayout_lowerpart_right_cpu }) {
			View value = main.findViewById(cell).findViewById(R.id.main_item_textView2);
			int[] at = new int[2];
			value.getLocationInWindow(at);
			assertTrue(at[1] + value.getHeight() <= windowHeight);
		}
	}

	@Test
	public void cleanListsAndKillsTheBackgroundProcessesThenShowsTheResult() throws Exception {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(Arrays.asList(
				process("com.example.a", 11), process("com.example.b", 12), process(context.getPackageName(), 13)));
		shadowOf(am).setProcesses(processes);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the dashboard's background work time to run before the click.
		Thread.sleep(300);

		main.findViewById(R.id.main_clickToClean).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView_clean);
		Host.waitFor(() -> list.getAdapter() != null);
		// Three processes are set but only two are listed, because the app's own package is left
		// out.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("12.00MB", ((mobi.evnevik.android.phoneboostzzzz.util.AppInfo) list.getAdapter().getItem(1)).getAppMemorySize());
		Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		// Robolectric records the last package passed to killBackgroundProcesses. "com.example.b"
		// shows the kill reached the end of the list.
		assertEquals("com.example.b", shadowOf(am).getBackgroundPackage());
		Intent result = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowResult.class.getName(), result.getComponent().getClassName());
		assertEquals("0apps", result.getStringExtra("processesNum"));
		assertEquals("0 MB", result.getStringExtra("memoryNum"));
		assertEquals("+0 min", result.getStringExtra("time"));
		assertEquals("100%", result.getStringExtra("speed"));
	}

	@Test
	public void aCleanTappedWhileTheScanRunsFinishesWhenTheUserLeavesAndReturns() throws Exception {
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.a", 11), process("com.example.b", 12)));
		// The latch holds the shadow's memory reads, so the click lands while the scan is still
		// running.
		ProcessMemoryShadow.gate = new CountDownLatch(1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			controller.get().findViewById(R.id.main_clickToClean).performClick();
			// The activity is stopped before the gate opens, so the scan finishes while the user
			// is away.
			controller.pause().stop();
			ProcessMemoryShadow.gate.countDown();
			Thread.sleep(300);
		} finally {
			// Cleared in finally so a failure cannot leave the gate set for later tests.
			ProcessMemoryShadow.gate = null;
		}
		// The result screen is expected only once the activity is back in front.
		controller.start().resume();
		Host.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		assertEquals(ShowResult.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCpuRateIsAPercentageOfTheSampledTime() throws Exception {
		// a busy core keeps the sampled share below a whole
		Thread busy = new Thread(() -> {
			// A half-second spin on another thread keeps a core busy while the sample is taken.
			for (long end = System.nanoTime() + 500_000_000L; System.nanoTime() < end;) {
			}
		});
		busy.start();
		float rate = new Util(context).getProcessCpuRate();
		busy.join();
		assertTrue(String.valueOf(rate), rate < 1000);
	}

	@Test
	public void cleanWithNoBackgroundProcessGoesStraightToTheResult() throws Exception {
		shadowOf(am).setProcesses(Arrays.asList(process(context.getPackageName(), 13)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(300);
		main.findViewById(R.id.main_clickToClean).performClick();
		Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ShowResult.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultShowsItsFiguresAndItsControlsShareCloseRecommendAndOpenSettings() {
		Intent figures = new Intent(context, ShowResult.class).putExtra("processesNum", "3apps")
				.putExtra("memoryNum", "120 MB").putExtra("time", "+7 min").putExtra("speed", "110%");
		ShowResult result = Robolectric.buildActivity(ShowResult.class, figures).setup().get();
		assertEquals("120 MB", ((TextView) result.findViewById(R.id.result_center_relative_memory)
				.findViewById(R.id.result_item_textview_num)).getText().toString());
		assertEquals("3apps", ((TextView) result.findViewById(R.id.result_center_relative_process)
				.findViewById(R.id.result_item_textview_num)).getText().toString());
		assertEquals("+7 min", ((TextView) result.findViewById(R.id.result_center_relative_time)
				.findViewById(R.id.result_item_textview_num)).getText().toString());
		assertEquals("110%", ((TextView) result.findViewById(R.id.result_center_relative_speed)
				.findViewById(R.id.result_item_textview_num)).getText().toString());

		result.findViewById(R.id.result_lower_relative_relative_upper_left).performClick();
		Intent share = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(context.getString(R.string.share_intent_text), share.getStringExtra(Intent.EXTRA_TEXT));

		result.findViewById(R.id.result_lower_relative_relative_lower).performClick();
		assertEquals(recommedActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		result.findViewById(R.id.result_upper_relative_title_imageview_more).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		result.findViewById(R.id.result_lower_relative_relative_upper_right).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void settingsScreenTimeoutIsAppliedWhileTheDashboardIsInFront() {
		// Starts at 15000. The dashboard applies the "screenbrightness" value (60000 by default)
		// while in front and restores 15000 when stopped. With the preference set to "0", a
		// restart leaves 15000.
		Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", 15000);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(60000, Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1));
		controller.pause().stop();
		assertEquals(15000, Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("screenbrightness", "0").commit();
		controller.start();
		assertEquals(15000, Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", -1));
	}

	@Test
	public void settingsItemsShortcutShareFeedbackAbout() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("5000", ((android.preference.ListPreference) settings.findPreference("update_time")).getValue());
		assertEquals("60000", ((android.preference.ListPreference) settings.findPreference("screenbrightness")).getValue());

		click(settings, "desk_top_short_cut");
		// Index 0 assumes the shortcut is the first broadcast since the application was set up.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(HelpActivity.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

		click(settings, "share");
		assertEquals(Intent.ACTION_SEND, shadowOf(settings).getNextStartedActivity().getAction());
		click(settings, "feedback");
		// The mail intent is wrapped as EXTRA_INTENT, so the mailto data is read from inside the
		// wrapper.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		click(settings, "about");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(about);
		assertEquals("Phone Booster 1.0", shadowOf(about).getMessage().toString());
	}

	private static void click(SettingActivity settings, String key) {
		// The click goes through onPreferenceTreeClick directly, without touching a list view.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
	}
}
