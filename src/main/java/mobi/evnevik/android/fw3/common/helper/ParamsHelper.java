/*
 * Fills caller-supplied request maps with app, device, store and messenger parameters, and builds
 * small tracking maps. Every fill method writes string values into the Map it is given and returns
 * nothing. The installed-package scans are costly, so fillBusinessParametersByHitType runs them
 * only for five hit types. trackExp wraps an error code and message into a map and passes it to
 * TCUManager3.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.framework.ckucontrol.bean.RequestKey;
import mobi.evnevik.android.fw3.common.Channel;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.promo.AdItem;

public class ParamsHelper {
    
    /**
     * The whole hit-type array is put under "hitType", and no other parameter is added before the
     * URL is built.
     */
    private static String buildHitTypeUrl(String[] ht) {
        Map m = new HashMap();
        m.put("hitType", ht);
        return UrlBuilder.buildUrl(null, m, Language.CHINESE);
    }
    
    /**
     * Scans the installed package list once and sets "1"/"0" flags for four store-related
     * packages. tivg counts packages whose installer is com.android.vending. That count is taken
     * only on API 5 (Eclair) and up, where getInstallerPackageName exists; below that it stays
     * "0".
     */
    private static void fillStoreParameters(Context context, Map pm) {
        // check which Google packages are installed.
        boolean bgsf = false;
        boolean bgp = false;
        boolean bgpu = false;
        boolean bgpser = false;
        int ifg = 0;
        boolean useSpec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

        // t1 times only the package-list call and t2 times the call plus the loop; both are only
        // logged.
        long t = SystemClock.elapsedRealtime();
        List pis = context.getPackageManager().getInstalledPackages(0);
        long t1 = SystemClock.elapsedRealtime() - t;
        String pn;

        for (int i = 0; i < pis.size(); i++) {
            pn = ((PackageInfo) pis.get(i)).packageName;
            if ("com.google.android.gsf".equals(pn)) {
                bgsf = true;
            } else if ("com.android.vending".equals(pn)) {
                bgp = true;
            } else if ("com.android.vending.updater".equals(pn)) {
                bgpu = true;
            } else if ("com.google.android.gms".equals(pn)) {
                bgpser = true;		//Google Play Service
            }
            if (useSpec) {
                if ("com.android.vending".equals(context.getPackageManager().getInstallerPackageName(pn))) {
                    ifg++;
                }
            }
        }
        long t2 = SystemClock.elapsedRealtime() - t;
        Logger.debug("Period for Geting All Pkgs: " + t1);
        Logger.debug("Period for Geting All Pkgs and loop: " + t2);
        pm.put("troot", ForegroundHelper.isRooted() ? "1" : "0");
        pm.put("tgsf", bgsf ? "1" : "0");
        pm.put("tgp", bgp ? "1" : "0");
        pm.put("tgpu", bgpu ? "1" : "0");
        pm.put("tgpser", bgpser ? "1" : "0");
        // If three installed packages came from the Play Store installer, tivg is "3".
        pm.put("tivg", String.valueOf(ifg));
    }
    
    private static void fillMessengerParameters(Context context, Map pm) {
        // Null guard, so a missing context or map adds no keys at all.
        if (context == null || pm == null) {
            return;
        }
        boolean bm = ForegroundHelper.isPackageInstalled(context, "com.tencent.mm");
        boolean bp = ForegroundHelper.isPackageInstalled(context, "com.google.android.apps.plus");
        
        pm.put("tmm", bm ? "1" : "0");
        pm.put("tgpl", bp ? "1" : "0");
        
        // Version keys are added only when the package is installed and its info resolves;
        // otherwise they are absent from the map, not empty.
        PackageInfo pi =null;
        if (bm) {
            pi = ForegroundHelper.getPackageInfo(context, "com.tencent.mm");
            if (pi != null) {
                pm.put("tmmvn", pi.versionName);
                pm.put("tmmvc", String.valueOf(pi.versionCode));
            }
        }
        if (bp) {
            pi = ForegroundHelper.getPackageInfo(context, "com.google.android.apps.plus");
            if (pi != null) {
                pm.put("tgplvn", pi.versionName);
                pm.put("tgplvc", String.valueOf(pi.versionCode));
            }
        }
    }

    /**
     * Writes app identity, version and install data. When the package lookup fails, defaults are
     * used: appname is the package name, appvn is null, appvc is "-1", install_dt comes from
     * TCUManager3 and lastupdatedt is "1". The channel from TCUManager3 must be non-null, since
     * its ids are read without a check.
     */
    public static void fillAppParameters(Context context, Map pm) {
        PackageManager packageManager = context.getPackageManager();
        Channel c = TCUManager3.getInstance().getChannel();
        
        String appName = context.getPackageName();
        String pkg = context.getPackageName();
        int appVerCode = -1;
        String appVerName = null;
        long iDt = TCUManager3.getInstance().getInstallDt();
        // The value 1 stands for "no separate update time". It stays 1 before Gingerbread, when
        // the lookup fails, or when the last update time equals the first install time, meaning
        // the app was never updated.
        long lastDt = 1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                appVerName = packageInfo.versionName;
                appVerCode = packageInfo.versionCode;
                // firstInstallTime and lastUpdateTime exist only from API 9 (Gingerbread); on
                // older versions the manager's stored install date is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // Application's first installation time.
                    iDt = packageInfo.firstInstallTime;
                    lastDt = packageInfo.lastUpdateTime;
                    if (lastDt == iDt) {
                        lastDt = 1;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error retrieving package info: " + e.getMessage());
        }
        pm.put("appname", appName);
        pm.put("appvn", appVerName);
        pm.put("appvc", String.valueOf(appVerCode));
        pm.put("pkg", pkg);
        pm.put("c_id", c.getCid());
        pm.put("clientid", TCUManager3.getInstance().getClientId());
        pm.put("install_dt", String.valueOf(iDt));
        pm.put("period", String.valueOf(EventDateHelper.getInstallDays()));
        pm.put("wperiod", String.valueOf(EventDateHelper.getWInstallDays()));
        pm.put("wiv", "3.12");
        pm.put("clientadv", CommonUtils.getLocalAdVersion(context));
        pm.put("signmd5", SignatureHelper.getSignatureKey(context, pkg));
        
        pm.put("lastupdatedt", String.valueOf(lastDt));
        pm.put("firstcid", c.getFirstCid());
        pm.put("lastupdatecid", c.getLastUpdateCid());
    }
    
    /**
     * include store and messenger parameters
     */
    public static void fillBusinessParametersByHitType(Context context, Map pm) {
        // The hit type is read from pm itself, so the caller must set it before this call. Other
        // hit types skip the package scans entirely.
        String ht = UrlBuilder.getHitType(pm);
        if (UrlBuilder.ADUPDATE[0].equals(ht)
         || UrlBuilder.CKU_UPDATE[0].equals(ht)
         || UrlBuilder.CKU_BAK[0].equals(ht)
         || UrlBuilder.STAT_EVENT[0].equals(ht)
         || UrlBuilder.NOTIFY_CKU[0].equals(ht)
        ) {
            fillStoreParameters(context, pm);
            fillMessengerParameters(context, pm);
        }
    }

    /**
     * Adds phone, SIM and screen details plus whatever DeviceInfo.fillInfo supplies. The
     * TelephonyManager id calls need the phone-state permission.
     */
    public static void fillSysParameters(Context context, Map pm) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        String imsi = tm.getSubscriberId();
        String opcode = tm.getSimOperator();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Screen resolution is written as width then height, for example "1080,1920".
        String sr = new StringBuilder().append(dm.widthPixels).append(",").
                append(dm.heightPixels).toString();
        int dpi = dm.densityDpi;

        pm.put("imei", imei);
        pm.put("brand", Build.BRAND);
        pm.put("model", Build.MODEL);
        pm.put("sdkv", String.valueOf(Build.VERSION.SDK_INT));
        pm.put("rel", Build.VERSION.RELEASE);
        pm.put("lang", Locale.getDefault().toString());
        pm.put("imsi", imsi);
        pm.put("opcode", opcode);
        pm.put("sr", sr);
        pm.put("dpi", String.valueOf(dpi));
        pm.put("ptype", String.valueOf(NetworkInfoHelper.getPhoneType(context)));
        
        DeviceInfo.fillInfo(context, pm);
    }
    
    /**
     * Joins the ad ids into one comma-separated string. Strings are taken as they are, AdItems
     * give their getAdId(), and nulls and other types are skipped. num counts the whole list,
     * skipped entries included: ["a", null, item b] gives adid "a,b" and num "3". A null list
     * returns null.
     */
    public static Map getAdShowCommonTrackParams(List adids, RequestKey rk, int isFrom) {
        if (adids == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Object tmp;
        for (int i = 0, size = adids.size(); i < size; i++) {
            tmp = adids.get(i);
            if (tmp == null) {
                continue;
            }
            if (tmp instanceof String) {
                sb.append(tmp).append(',');
            } else if (tmp instanceof AdItem) {
                sb.append(((AdItem) tmp).getAdId()).append(',');
            }
        }
        // Drops the trailing comma; when nothing was appended, i is -1 and adid is "".
        int i = sb.length() - 1;
        if (i >= 0 && sb.charAt(i) == ',') {
            sb.deleteCharAt(i);
        }
        Map pm = getIAACommonTrackParams(String.valueOf(isFrom), rk);
        pm.put("adid", sb.toString());
        pm.put("num", String.valueOf(adids.size()));
        return pm;
    }
    
    public static String getCurrMainCKURequestUrl() {
        return buildHitTypeUrl(UrlBuilder.CKU_UPDATE);
    }
    
    public static String getCurrNotifyCKURequestUrl() {
        return buildHitTypeUrl(UrlBuilder.NOTIFY_CKU);
    }
    
    /**
     * reqtype is always set; rid_c and reqdt_c are added only when a request key is given.
     */
    public static Map getIAACommonTrackParams(String reqType, RequestKey rk) {
        Map pm = new HashMap();
        pm.put("reqtype", reqType);
        if (rk != null) {
            pm.put("rid_c", rk.getRequestId());
            pm.put("reqdt_c", rk.getRequestDate());
        }
        return pm;
    }
    
    /**
     * Same to {@link #getIAACommonTrackParams}
     */
    public static Map getNotifyCKUCommonTrackParams(String reqType, RequestKey rk) {
        return getIAACommonTrackParams(reqType, rk);
    }
    
    /**
     * The message and source may be null; they are put into the map as given.
     */
    public static void trackExp(int code, String msg, String source) {
        Map pm = new HashMap();
        pm.put("rcode", String.valueOf(code));
        pm.put("errmsg", msg);
        pm.put("esource", source);
        TCUManager3.getInstance().trackExp(pm);
    }
    
}
