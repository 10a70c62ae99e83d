/*
 * Holds one ad entry parsed from JSON. All eight fields are required and must be non-empty. adid
 * must also be a bare file name, because it is used as the image file name. prependIconHost turns
 * a relative icon path into an absolute URL using the update's host.
 */
package mobi.evnevik.android.fw3.common.promo;

import android.text.TextUtils;

import java.io.File;

import mobi.evnevik.android.fw3.common.AdInfo;
import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

import org.json.JSONObject;

public class AdItem implements AdInfo {
    
    protected String adId;
    protected String appName;
    protected String size;
    protected String star;
    protected String shortIntro;
    protected String longIntro;
    protected String pkg;
    protected String icon;
    
    /**
     * getString throws if a key is missing, and validate then rejects empty values, so a returned
     * item always has every field set.
     */
    public static AdItem parse(JSONObject obj) throws Exception {
        AdItem item = new AdItem();
        item.adId = obj.getString("adid");
        item.appName = obj.getString("appname");
        item.size = obj.getString("size");
        item.star = obj.getString("star");
        item.shortIntro = obj.getString("short_intro");
        item.longIntro = obj.getString("long_intro");
        item.pkg = obj.getString("pkg");
        item.icon = obj.getString("icon");
        item.validate();
        return item;
    }
    
    @Override
    public String getAdId() {
        return adId;
    }
    
    public void prependIconHost(String host) {
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        
        if (icon.startsWith("http://") || icon.startsWith("https://")) {
            return;
        }
        
        if (TextUtils.isEmpty(host)) {
            return;
        }
        
        if (host.startsWith("http://") || host.startsWith("https://")) {
            icon = new StringBuilder(host).append(icon).toString();
        }
    }
    
    @Override
    public String getPkg() {
        return pkg;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getSize() {
        return size;
    }

    @Override
    public String getStar() {
        return star;
    }

    @Override
    public String getShortIntro() {
        return shortIntro;
    }
    
    /**
     * Checks run in a fixed order and only the first failing field is reported.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(adId)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("adid"));
        } else if (!isPlainFileName(adId)) {
            throw new Exception("Invalid adid: " + adId);
        } else if (TextUtils.isEmpty(appName)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("appname"));
        } else if (TextUtils.isEmpty(size)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("size"));
        } else if (TextUtils.isEmpty(star)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("star"));
        } else if (TextUtils.isEmpty(shortIntro)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("short_intro"));
        } else if (TextUtils.isEmpty(longIntro)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("long_intro"));
        } else if (TextUtils.isEmpty(pkg)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("pkg"));
        } else if (TextUtils.isEmpty(icon)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("icon"));
        }
    }
    
    /**
     * Same rule as the check in AdImages: accepted only when the last path segment equals the
     * whole name.
     */
    private static boolean isPlainFileName(String name) {
        return !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }
    
    @Override
    public String getLongIntro() {
        return longIntro;
    }

    @Override
    public String getIcon() {
        return icon;
    }
    
    /**
     * Prints one field per line for logging, with commas after all but the last field.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append("\n");
        sb.append("adid=").append(adId).append(',').append("\n");
        sb.append("appname=").append(appName).append(',').append("\n");
        sb.append("size=").append(size).append(',').append("\n");
        sb.append("star=").append(star).append(',').append("\n");
        sb.append("short_intro=").append(shortIntro).append(',').append("\n");
        sb.append("long_intro=").append(longIntro).append(',').append("\n");
        sb.append("pkg=").append(pkg).append(',').append("\n");
        sb.append("icon=").append(icon);
        sb.append("\n}");
        return sb.toString();
    }

}
