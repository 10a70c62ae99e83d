package testsupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** What the tests share: the stand-in server, fresh singletons, and waiting on worker threads. */
public class Host {

	/** Starts the stand-in server over that folder and routes HTTP through it. */
	public static StandInServer server(File folder) throws Exception {
		folder.mkdirs();
		StandInServer server = new StandInServer(folder);
		// Only plain-HTTP URLs are routed, because just the http.proxy properties are set; HTTPS
		// requests bypass the server.
		server.useAsProxy();
		return server;
	}

	/** The frameworks keep process-wide singletons; each test starts them anew. */
	public static void resetSingletons() throws Exception {
		String[] holders = { "mobi.evnevik.android.fw3.TCUManager3", "mobi.evnevik.android.fw3.dispatch.TrackingDispatcher",
				"mobi.evnevik.android.fw3.dispatch.EventDispatcher", "mobi.evnevik.android.framework.ckucontrol.CkuManager",
				"mobi.evnevik.android.fw3.common.helper.UpdateManager", "mobi.evnevik.android.fw3.common.helper.NetworkInfoHelper",
				"mobi.evnevik.android.fw3.download2.DownloadManager", "mobi.evnevik.android.fw3.download2.DownloadThread",
				"com.lanvarix.sdk.db.DBManager" };
		for (String holder : holders) {
			for (Field field : Class.forName(holder).getDeclaredFields()) {
				// Only a static field typed as the holder class itself, the singleton instance, is
				// cleared; other statics keep their values. A missing holder class makes
				// Class.forName throw, which fails the whole reset.
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(holder)) {
					field.setAccessible(true);
					// The old instance is dropped without anything being called on it.
					field.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper, its delayed messages included, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 10000);
	}

	/** The same, for that many milliseconds at most. */
	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the deadline, so one that holds at the last round
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep gives worker threads time to move on.
			Thread.sleep(20);
			// Each round advances the main looper 100 ms, so delayed messages come due.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}
}
