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

    public static int dipToPx(Context context, int i)
    {
        // The + 0.5F rounds to nearest. At density 1.5, 7 dp gives 10.5 + 0.5, which is 11 px.
        return (int)(context.getResources().getDisplayMetrics().density * (float)i + 0.5F);
    }

    public static String fieldMissingMessage(String s)
    {
        return (new StringBuilder("attr[")).append(s).append("] empty").toString();
    }

    public static String nestedErrorMessage(String s, String s1)
    {
        return (new StringBuilder("attr[")).append(s).append("] error[").append(s1).append("]").toString();
    }

    public static PackageInfo getPackageInfo(Context context, String s)
    {
        PackageInfo packageinfo = null;
        if (context != null && !TextUtils.isEmpty(s))
        {
            try
            {
                packageinfo = context.getPackageManager().getPackageInfo(s, 0);
            }
            catch (PackageManager.NameNotFoundException namenotfoundexception) { }
        }
        return packageinfo;
    }

    /**
     * Any lookup failure, including a null object, is rethrown as "attr[name] not exist!".
     */
    public static JSONObject getJsonObject(JSONObject jsonobject, String s)
        throws Exception
    {
        try
        {
            return jsonobject.getJSONObject(s);
        }
        catch (Exception exception)
        {
            throw new Exception((new StringBuilder("attr[")).append(s).append("] not exist!").toString());
        }
    }

    // true when this app's process is running with foreground importance (100)
    public static boolean isAppInForeground(Context context)
    {
        ActivityManager activitymanager = (ActivityManager)context.getSystemService("activity");
        String s = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> list = activitymanager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (list != null)
        {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
            ActivityManager.RunningAppProcessInfo runningappprocessinfo;
            do
            {
                if (!iterator.hasNext())
                {
                    return false;
                }
                runningappprocessinfo = iterator.next();
            } while (!runningappprocessinfo.processName.equals(s) || runningappprocessinfo.importance != 100);
            return true;
        } else
        {
            return false;
        }
    }

    private static boolean fileExists(String s)
    {
        return (new File(s)).exists();
    }

    /**
     * Only these two fixed su paths are checked.
     */
    public static boolean isRooted()
    {
        boolean flag = fileExists("/system/bin/su");
        boolean flag1 = fileExists("/system/xbin/su");
        return flag || flag1;
    }

    public static boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static boolean isPackageInstalled(Context context, String s)
    {
        try
        {
            context.getPackageManager().getPackageInfo(s, 1);
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            return false;
        }
        return true;
    }

    /**
     * Both null and unparsable input give 0, which cannot be told apart from a real "0".
     */
    public static int parseVersion(String s)
    {
        int i = 0;
        if (s != null)
        {
            try
            {
                i = Integer.parseInt(s);
            }
            catch (NumberFormatException numberformatexception) { }
        }
        return i;
    }
}
