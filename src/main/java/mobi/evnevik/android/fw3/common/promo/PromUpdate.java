/*
 * Parses a whole update response into its base and ads sections. Errors from a section are
 * rethrown with that section's name through nestedErrorMessage, so the message tells which part
 * failed. A parsed update is also rejected when its ad list is empty.
 */
package mobi.evnevik.android.fw3.common.promo;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

import org.json.JSONObject;

public class PromUpdate {
    
    private BaseInfo base;
    private AdsList ads;
    
    public static PromUpdate parse(String jsonStr) throws Exception {
        JSONObject whole;
        JSONObject jsonBase, jsonAds;
        try {
            // The JSON parser's own error detail is dropped and replaced by a fixed message.
            whole = new JSONObject(jsonStr);
        } catch (Exception e) {
            throw new Exception("Whole structure format error!");
        }
        
        jsonBase = ForegroundHelper.getJsonObject(whole, "base");
        jsonAds = ForegroundHelper.getJsonObject(whole, "ads");
        
        PromUpdate ret = new PromUpdate();
        try {
            // Base is parsed before ads, so when both are bad only the base error is reported.
            ret.base = BaseInfo.parse(jsonBase);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("base", e.getMessage()));
        }
        try {
            ret.ads = AdsList.parse(jsonAds);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("ads", e.getMessage()));
        }
        ret.validate();
        return ret;
    }
    
    public BaseInfo getBase() {
        return base;
    }
    
    public AdsList getAds() {
        return ads;
    }
    
    /**
     * Called only after ads has been parsed, so ads is set here; an update with zero ads is an
     * error.
     */
    public void validate() throws Exception {
        int size = ads.getAds().size();
        if (size == 0) {
            throw new Exception("AdsUpdate list empty");
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PromU\n");
        sb.append("base=").append("\n");
        sb.append(base).append("\n");
        sb.append("ads=").append("\n");
        sb.append(ads).append('\n');
        return sb.toString();
    }
}
