/*
 * Carries the running app's icon resource id and its display label, both read from the package
 * manager for the context's own package.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class NotifyIdHolder
{

    public int icon;
    public String label;

    private NotifyIdHolder()
    {
    }

    public static NotifyIdHolder getAppInfo(Context context)
    {
        NotifyIdHolder holder;
        // A null context gives null, not an empty holder.
        if (context == null)
        {
            holder = null;
        } else
        {
            // If the lookup fails, the holder is still returned, with icon 0 and label null.
            holder = new NotifyIdHolder();
            try
            {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                holder.icon = packageInfo.applicationInfo.icon;
                holder.label = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            }
            catch (PackageManager.NameNotFoundException e) { }
        }
        return holder;
    }
}
