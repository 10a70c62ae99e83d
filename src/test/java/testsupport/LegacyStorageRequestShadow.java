package testsupport;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * An app that targets SDK 22 keeps legacy external storage on a device, where any public folder
 * name is taken; Robolectric's request allows only the standard ones.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequestShadow extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		// Any dirType works here, not just the standard names, so a legacy app's own folder
		// resolves under external storage.
		setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
		// Return the real request so chained setters keep working.
		return request;
	}
}
