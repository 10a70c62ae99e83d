/*
 * Small, independent helpers: dip-to-pixel conversion, error-message text for JSON attribute
 * checks, package lookups, foreground and root checks, storage state and lenient integer parsing.
 * None keeps state; each takes what it needs as arguments.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ForegroundHelper
{

    public static int dipToPx(Context context, int dip)
    {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 5 dip give 7.5
        // + 0.5 = 8.
        return (int)(context.getResources().getDisplayMetrics().density * dip + 0.5F);
    }

    public static String fieldMissingMessage(String name)
    {
        // For example, name "icon" gives "attr[icon] empty".
        return (new StringBuilder("attr[")).append(name).append("] empty").toString();
    }

    public static String nestedErrorMessage(String name, String message)
    {
        return (new StringBuilder("attr[")).append(name).append("] error[").append(message).append("]").toString();
    }

    public static PackageInfo getPackageInfo(Context context, String packageName)
    {
        PackageInfo packageInfo = null;
        // Returns null for a null context, an empty name, or a package that is not installed.
        if (context != null && !TextUtils.isEmpty(packageName))
        {
            try
            {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e) { }
        }
        return packageInfo;
    }

    public static JSONObject getJsonObject(JSONObject json, String name)
        throws Exception
    {
        try
        {
            return json.getJSONObject(name);
        }
        catch (Exception e)
        {
            // A missing key, a value that is not an object and a null json all end up as this
            // message. The original exception is not kept as the cause.
            throw new Exception((new StringBuilder("attr[")).append(name).append("] not exist!").toString());
        }
    }

    // true when this app's process is running with foreground importance
    public static boolean isAppInForeground(Context context)
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // Matching is on a process name equal to the package name, so only the app's default
        // process counts.
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list != null)
        {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
            ActivityManager.RunningAppProcessInfo processInfo;
            // The loop stops only on an entry that is this package's process and is at
            // IMPORTANCE_FOREGROUND. The while condition keeps going while either test fails.
            do
            {
                if (!iterator.hasNext())
                {
                    return false;
                }
                processInfo = iterator.next();
            } while (!processInfo.processName.equals(packageName)
                    || processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            return true;
        } else
        {
            return false;
        }
    }

    private static boolean fileExists(String path)
    {
        return (new File(path)).exists();
    }

    public static boolean isRooted()
    {
        // True only if an su binary exists at one of these two paths.
        return fileExists("/system/bin/su") || fileExists("/system/xbin/su");
    }

    public static boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            // Only whether the lookup throws matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    public static int parseVersion(String version)
    {
        int number = 0;
        if (version != null)
        {
            try
            {
                // Null or non-integer text yields 0: "12" gives 12, but "1.2" gives 0.
                number = Integer.parseInt(version);
            }
            catch (NumberFormatException e) { }
        }
        return number;
    }
}
