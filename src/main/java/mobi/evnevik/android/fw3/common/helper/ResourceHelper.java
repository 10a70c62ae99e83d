/*
 * Finds a generated resource id by reflection: it loads a class named after the package name and
 * type and reads the static int field with the given name. It returns -1 for a null context, an
 * empty type or name, or any failure. getResourceString resolves string resources this way and
 * returns null when none is found.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.text.TextUtils;

public class ResourceHelper {

	public static int getResourceId(Context context, String type, String name) {
		int resId = -1;
		if (context == null || TextUtils.isEmpty(type)
				|| TextUtils.isEmpty(name))
			return resId;

		try {
			Class r = Class.forName(context.getPackageName() + "" + type);
			// getInt on a static field ignores its argument, so passing the class itself is
			// harmless.
			resId = r.getField(name).getInt(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	public static String getResourceString(Context context, String name) {
		String resStr = null;
		final String type = "string";
		int resId = getResourceId(context, type, name);
		if (resId != -1)
			resStr = context.getString(resId);
		return resStr;
	}
}
