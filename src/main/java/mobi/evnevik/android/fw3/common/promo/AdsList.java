/*
 * Holds the ads section of an update: version "v", declared count "num" and the list of items.
 * Each list element goes through AdItem.parse, so one bad item fails the whole section. The
 * declared count is not checked against the list length.
 */
package mobi.evnevik.android.fw3.common.promo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsList {
    
    private String version;
    private int adCount = 0;
    private List ads = new ArrayList();
    
    public static final AdsList parse(JSONObject obj) throws Exception {
        AdsList ret = new AdsList();
        ret.version = obj.getString("v");
        // The declared count can differ from the list length; UpdateManager stores this value as
        // the version's ad count.
        ret.adCount = obj.getInt("num");
        JSONArray arr = obj.getJSONArray("list");
        for (int i = 0; i < arr.length(); i++) {
            ret.addAd(AdItem.parse(arr.getJSONObject(i)));
        }
        ret.validate();
        return ret;
    }
    
    public String getVersion() {
        return version;
    }
    
    /**
     * Package-private, so only parse adds items.
     */
    void addAd(AdItem ad) {
        this.ads.add(ad);
    }
    
    public int getAdCount() {
        return adCount;
    }
    
    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public List getAds() {
        return ads;
    }
    
    /**
     * Only the version is checked here; an empty list is rejected by PromUpdate.validate.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(version)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("v"));
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append("\n");
        sb.append("v=").append(version).append("\n");
        sb.append("num=").append(adCount).append("\n");
        sb.append("data=");
        Iterator it = ads.iterator();
        AdItem tmp;
        while (it.hasNext()) {
            tmp = (AdItem) it.next();
            sb.append("\n").append(tmp);
        }
        sb.append("\n}");
        return sb.toString();
    }

}
