package mobi.evnevik.android.fw3.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.evnevik.android.fw3.EventReceiver;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;
import standin.StandInServer;
import testsupport.Host;

/**
 * Each test sends hits to a local StandInServer and reads back the request lines it recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private StandInServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before each test, so no state from an earlier test carries over.
		// The exact hit counts asserted below depend on this.
		Host.resetSingletons();
		server = Host.server(new File("target/standin-tracking"));
		context = RuntimeEnvironment.getApplication();
		TCUManager3.getInstance().setContext(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<String> requestsTo(String path) {
		// Matching the path plus "?" keeps a short path from also matching a longer one that
		// starts with it. It also counts only requests that carry a query string.
		return server.requests.stream().filter(r -> r.contains(path + "?")).collect(Collectors.toList());
	}

	@Test
	public void aGenericHitArrivesWithItsPathAndFieldsAfterTheInstallHit() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("v1", "3");
		params.put("v20", "3901");
		TCUManager3.getInstance().trackGeneric(params);

		Host.waitFor(() -> !requestsTo("/inapp30/inform/inapp").isEmpty());
		String hit = requestsTo("/inapp30/inform/inapp").get(0);
		assertTrue(hit, hit.startsWith("http://cninapp3.charlie.example/inapp30/inform/inapp?"));
		for (String field : new String[] { "v1=3", "v20=3901", "pkg=" + context.getPackageName(), "appvn=1.0", "e_dt=", "q_dt=", "sg_gsm=" }) {
			assertTrue(field + " in " + hit, hit.contains(field));
		}
		// Exactly one install hit is expected, so sending a generic hit must not trigger a second
		// one.
		assertEquals(1, requestsTo("/stat30/home/appinstall").size());
	}

	@Test
	public void theClientIdIsAPositiveHexNumber() throws Exception {
		java.lang.reflect.Method generate = TCUManager3.class.getDeclaredMethod("generateClientId");
		generate.setAccessible(true);
		// The id is generated, so a single sample could pass by chance. A sign, a non-hex
		// character or a value too long for a long fails either the parse or the > 0 check.
		for (int i = 0; i < 64; i++) {
			String id = (String) generate.invoke(TCUManager3.getInstance());
			assertTrue(id, Long.parseLong(id, 16) > 0);
		}
	}

	@Test
	public void aSendTheServerRefusesBecomesAFailHit() throws Exception {
		EventDispatcher dispatcher = EventDispatcher.getInstance(context);
		Map<String, String> params = new HashMap<>();
		((Map) params).put("hitType", UrlBuilder.STAT_EVENT);
		dispatcher.dispatcher.send(params, 0, "http://cnevent3.charlie.example/not/tracked");
		dispatcher.requestDispatch();
		Host.waitFor(() -> !requestsTo("/not/tracked").isEmpty());
		// the failure report goes out with a later dispatch
		Host.waitFor(() -> {
			TCUManager3.getInstance().dispatch();
			return !requestsTo("/stat30/home/fail").isEmpty();
		});
		String fail = requestsTo("/stat30/home/fail").get(0);
		assertTrue(fail, fail.contains("rcode=404"));
		assertTrue(fail, fail.contains("esource=" + UrlBuilder.urlEncode("http://cnevent3.charlie.example/not/tracked")));
	}

	@Test
	public void anUncaughtExceptionBecomesACrashHit() throws Exception {
		// The installed default handler is called directly, so the test thread is not actually
		// terminated.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		TCUManager3.getInstance().dispatch();
		Host.waitFor(() -> !requestsTo("/stat30/home/fc").isEmpty());
		assertTrue(requestsTo("/stat30/home/fc").get(0).contains("IllegalStateException"));
	}

	@Test
	public void theEventReceiverSendsTheDailyEventHitOncePerDay() throws Exception {
		new EventReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
		new EventReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
		Host.waitFor(() -> !requestsTo("/stat30/home/event").isEmpty());
		// The pause gives a duplicate hit from the second receive time to arrive before the count
		// is checked.
		Thread.sleep(500);
		assertEquals(1, requestsTo("/stat30/home/event").size());
	}
}
