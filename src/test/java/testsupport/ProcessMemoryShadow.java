package testsupport;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.concurrent.CountDownLatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Robolectric has no per-process memory: each process here uses pid MB. */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
	/** While set, a look-up waits for it: a test holds a scan at its first process. */
	public static volatile CountDownLatch gate;

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws InterruptedException {
		// Read the volatile field once, so a test clearing it between the check and the await
		// cannot cause a null call.
		CountDownLatch waitFor = gate;
		if (waitFor != null) {
			// A latch the test never counts down blocks this scan forever.
			waitFor.await();
		}
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// Here otherPss is in kB; for example, pid 3 gives 3072 kB, which is 3 MB.
			infos[i].otherPss = pids[i] * 1024;
		}
		return infos;
	}
}
