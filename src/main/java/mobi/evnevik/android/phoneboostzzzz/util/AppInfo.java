package mobi.evnevik.android.phoneboostzzzz.util;

import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

/**
 * One background process of the clean list: package, label, icon and memory in MB.
 */
public class AppInfo {
	private String pkgName;
	private String appName;
	private Drawable appIcon;
	/**
	 * Megabytes.
	 */
	private float appMemorySize;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	/** The size as shown in the list, for example 50.5 gives "50.50MB". */
	public String getAppMemorySize() {
		// DecimalFormat uses the default locale, so some devices show "50,50MB".
		return new DecimalFormat("0.00").format(appMemorySize) + "MB";
	}

	public void setAppMemorySize(float appMemorySize) {
		this.appMemorySize = appMemorySize;
	}
}
