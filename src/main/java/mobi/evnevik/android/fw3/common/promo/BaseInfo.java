/*
 * Holds the base section of an update: the request date and the icon host. Both are required and
 * non-empty.
 */
package mobi.evnevik.android.fw3.common.promo;

import android.text.TextUtils;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

import org.json.JSONObject;

public class BaseInfo {
    
    private String reqDate;
    private String host;
    
    public static final BaseInfo parse(JSONObject obj) throws Exception {
        BaseInfo ret = new BaseInfo();
        // getString throws if the key is missing, and validate then rejects empty values.
        ret.reqDate = obj.getString("reqdt");
        ret.host = obj.getString("host");
        ret.validate();
        return ret;
    }
    
    public String getHost() {
        return host;
    }
    
    /**
     * The request date is checked and printed but no getter exposes it.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(reqDate)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("reqdt"));
        } else if (TextUtils.isEmpty(host)) {
            throw new Exception(ForegroundHelper.fieldMissingMessage("host"));
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append("\n");
        sb.append("reqdt=").append(reqDate).append(',').append("\n");
        sb.append("host=").append(host);
        sb.append("\n}");
        return sb.toString();
    }
}
