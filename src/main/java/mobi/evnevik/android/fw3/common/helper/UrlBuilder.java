/*
 * Builds request URLs and query strings for reporting and update endpoints. Each endpoint is a
 * four-string array constant, and buildUrl expects one of these arrays in a map under "hitType",
 * with an optional "reqtype". joinParams turns the map's String values into an encoded query.
 * buildQuery appends timing and network-signal fields to a HitRecord's stored query.
 */
package mobi.evnevik.android.fw3.common.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.evnevik.android.fw3.common.HitRecord;

public class UrlBuilder
{

    public static final String ADUPDATE[] = {
        "adupdate", "delta.example", "adupdate3", "/adupdate30/home/adupdate/1"
    };
    /**
     * Same host label and path as CKU_UPDATE, but buildUrl reads the configured domain for this
     * one from TC_DOMAIN_BAK.
     */
    public static final String CKU_BAK[] = {
        "cku_bak", "bravo.example", "update3", "/cku31/home/cku/1"
    };
    public static final String CKU_FAIL[] = {
        "cku_fail", "alpha.example", "update3", "/cku30/home/ckufail"
    };
    /**
     * Differs from CKU_FAIL only in hit type, default domain and the configured-domain key.
     */
    public static final String CKU_FAIL_BAK[] = {
        "cku_fail_bak", "bravo.example", "update3", "/cku30/home/ckufail"
    };
    public static final String CKU_UPDATE[] = {
        "cku", "alpha.example", "update3", "/cku31/home/cku/1"
    };
    public static final String NOTIFY_CKU[] = {
        "notifycku", "echo.example", "notifycku3", "/notifycku31/home/notifycku/1"
    };
    public static final String STAT_ADUPDATE[] = {
        "stat_adupdate", "delta.example", "adupdate3", "/adupdate30/home/adupdate/2"
    };
    public static final String STAT_APP_INSTALL[] = {
        "stat_appinstall", "charlie.example", "app3", "/stat30/home/appinstall"
    };
    /**
     * This path and the six others ending in "/" belong to the hit types for which buildUrl
     * appends the map's reqtype.
     */
    public static final String STAT_CKU_AD[] = {
        "stat_cku_ad", "alpha.example", "update3", "/cku30/home/cku/"
    };
    public static final String STAT_EVENT[] = {
        "stat_event", "charlie.example", "event3", "/stat30/home/event"
    };
    public static final String STAT_EXP[] = {
        "stat_exp", "charlie.example", "exp3", "/stat30/home/exp"
    };
    public static final String STAT_FAIL[] = {
        "stat_fail", "charlie.example", "fail3", "/stat30/home/fail"
    };
    public static final String STAT_FC[] = {
        "stat_fc", "charlie.example", "fc3", "/stat30/home/fc"
    };
    public static final String STAT_IAA_EXIT[] = {
        "stat_iaa_exit", "charlie.example", "exit3", "/exit30/inform/index/"
    };
    public static final String STAT_IAA_GIFT[] = {
        "stat_iaa_gift", "charlie.example", "gift3", "/gift30/inform/index/"
    };
    public static final String STAT_IAA_LIST[] = {
        "stat_iaa_list", "charlie.example", "list3", "/list31/inform/index/"
    };
    public static final String STAT_IAA_OWN[] = {
        "stat_iaa_own", "charlie.example", "own3", "/own30/inform/index/"
    };
    public static final String STAT_IAC[] = {
        "stat_iac", "charlie.example", "inapp3", "/inapp30/inform/inapp"
    };
    public static final String STAT_NOTIFY_CKU[] = {
        "stat_notifycku", "echo.example", "notifycku3", "/notifycku31/home/notifycku/"
    };
    public static final String STAT_NOTIFY_CKU_ICON[] = {
        "stat_notifycku_icon", "echo.example", "notifycku3", "/notifycku31/home/notifyckuicon/"
    };

    public UrlBuilder()
    {
    }

    /**
     * q_dt is how long the hit waited: created at 1000 and sent at 4000 gives q_dt=3000.
     */
    public static String buildQuery(Context context, HitRecord hitRecord, long sendTime)
    {
        StringBuilder query = new StringBuilder();
        query.append(hitRecord.getQuery());
        long queueTime = sendTime - hitRecord.getCreatedTime();
        // Each field is added with a leading &, so it extends whatever query the record already
        // holds. m_dt is the send time itself.
        query.append("&").append("q_dt").append("=").append(queueTime);
        query.append("&").append("m_dt").append("=").append(sendTime);
        query.append("&").append("ctype").append("=").append(urlEncode(NetworkInfoHelper.getActiveNetworkType(context)));
        // Wifi strength and the network types come from static calls, while the GSM, CDMA and EVDO
        // signals come from the shared instance.
        NetworkInfoHelper networkInfoHelper = NetworkInfoHelper.getInstance();
        int mctype = NetworkInfoHelper.getNetworkType(context);
        int sgWifi = NetworkInfoHelper.getWifiSignalStrength(context);
        int sgGsm = networkInfoHelper.getGsmSignal();
        int sgCdma = networkInfoHelper.getCdmaDbm();
        int sgEvdo = networkInfoHelper.getEvdoDbm();
        // Digits and a leading minus pass through URLEncoder unchanged, so these numeric values
        // come out as plain numbers.
        query.append("&").append("mctype").append("=").append(urlEncode(String.valueOf(mctype)));
        query.append("&").append("sg_wf").append("=").append(urlEncode(String.valueOf(sgWifi)));
        query.append("&").append("sg_gsm").append("=").append(urlEncode(String.valueOf(sgGsm)));
        query.append("&").append("sg_cdma").append("=").append(urlEncode(String.valueOf(sgCdma)));
        query.append("&").append("sg_evdo").append("=").append(urlEncode(String.valueOf(sgEvdo)));
        return query.toString();
    }

    public static String buildUrl(Context context, Map map, Language language)
    {
        // A null map gives a null URL.
        String url = null;
        if (map != null)
        {
            // The map must hold a String[] of at least four entries under hitType, since all four
            // are read.
            String endpoint[] = (String[])map.get("hitType");
            String hitType = endpoint[0];
            String defaultDomain = endpoint[1];
            String domain;
            // Only the two backup hit types use the backup domain key.
            if (CKU_BAK[0].equals(hitType) || CKU_FAIL_BAK[0].equals(hitType))
            {
                domain = ResourceHelper.getResourceString(context, "TC_DOMAIN_BAK");
            } else
            {
                domain = ResourceHelper.getResourceString(context, "TC_DOMAIN");
            }
            if (domain != null)
            {
                domain = domain.trim();
            }
            // fall back to the built-in domain when none is configured
            if (TextUtils.isEmpty(domain))
            {
                domain = defaultDomain;
            }
            url = (new StringBuilder("http://cn")).append(endpoint[2]).append(".").append(domain).append(endpoint[3]).toString();
            // These seven hit types are exactly those whose paths end in "/", so the request type
            // becomes the last path segment. For example, STAT_CKU_AD with reqtype "5" ends in
            // /cku30/home/cku/5.
            if (STAT_CKU_AD[0].equals(hitType) || STAT_IAA_GIFT[0].equals(hitType) || STAT_IAA_LIST[0].equals(hitType) || STAT_IAA_OWN[0].equals(hitType) || STAT_IAA_EXIT[0].equals(hitType) || STAT_NOTIFY_CKU[0].equals(hitType) || STAT_NOTIFY_CKU_ICON[0].equals(hitType))
            {
                String reqType = getReqType(map);
                url = (new StringBuilder(String.valueOf(url))).append(reqType).toString();
            }
        }
        return url;
    }

    public static String getHitType(Map map)
    {
        String hitType = null;
        if (map != null)
        {
            String endpoint[] = (String[])map.get("hitType");
            // Unlike buildUrl, this tolerates a missing or empty endpoint array and returns null.
            if (endpoint != null && endpoint.length > 0)
            {
                hitType = endpoint[0];
            }
        }
        return hitType;
    }

    public static String getReqType(Map map)
    {
        String reqType;
        if (map == null)
        {
            reqType = null;
        } else
        {
            // The value under reqtype is cast to String.
            reqType = (String)map.get("reqtype");
        }
        return reqType;
    }

    public static String joinParams(Map map)
    {
        List list = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>)map.entrySet())
        {
            // Entries whose value is not a String, including the hitType array, are left out of
            // the query.
            if (entry.getValue() instanceof String)
            {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                // Keys are written as they are and only values are encoded, so q="a b" gives
                // q=a+b. Pairs follow the map's iteration order.
                list.add((new StringBuilder(String.valueOf(key))).append("=").append(urlEncode(value)).toString());
            }
        }
        return TextUtils.join("&", list);
    }

    public static String urlEncode(String value)
    {
        try
        {
            // Null encodes to an empty string, so a missing value still yields key=.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError((new StringBuilder("URL encoding failed for: ")).append(value).toString());
        }
    }

}
