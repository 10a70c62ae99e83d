package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Instances are only made through getAppInfo.
 */
public class NotifyIdHolder
{

    public int icon;
    public String label;

    private NotifyIdHolder()
    {
    }

    /**
     * A null context gives null. If the lookup fails, the holder is still returned, with icon 0
     * and label null.
     */
    public static NotifyIdHolder getAppInfo(Context context)
    {
        NotifyIdHolder obj;
        if (context == null)
        {
            obj = null;
        } else
        {
            obj = new NotifyIdHolder();
            try
            {
                PackageManager packagemanager = context.getPackageManager();
                PackageInfo packageinfo = packagemanager.getPackageInfo(context.getPackageName(), 0);
                obj.icon = packageinfo.applicationInfo.icon;
                obj.label = packagemanager.getApplicationLabel(packageinfo.applicationInfo).toString();
            }
            catch (PackageManager.NameNotFoundException namenotfoundexception) { }
        }
        return obj;
    }
}
