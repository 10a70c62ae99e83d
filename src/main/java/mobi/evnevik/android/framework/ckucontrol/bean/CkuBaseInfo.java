/*
 * Holds the base block of a CKU response: request id, request date, host and an ad-update flag,
 * read from the keys rid_c, reqdt_c, host and adupdate. parse fills all four and then validate
 * requires each to be non-empty, so an instance returned by parse has every field set. The id and
 * date are offered through RequestKey.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class CkuBaseInfo implements RequestKey {

    private String rid;
    private String reqDate;
    private String host;
    private String adUpdate;

    public static final CkuBaseInfo parse(JSONObject json) throws Exception {
        CkuBaseInfo bi = new CkuBaseInfo();
        bi.rid = json.getString("rid_c");
        bi.reqDate = json.getString("reqdt_c");
        bi.host = json.getString("host");
        bi.adUpdate = json.getString("adupdate");
        bi.validate();
        return bi;
    }

    @Override
    public String getRequestId() {
        return rid;
    }

    @Override
    public String getRequestDate() {
        return reqDate;
    }

    public String getHost() {
        return host;
    }

    /**
     * True only for the exact string "1". "0", "true" or any other non-empty value counts as no
     * update.
     */
    public boolean isAdUpdate() {
        return "1".equals(adUpdate);
    }

    /**
     * Messages use the JSON key names, such as rid_c, rather than the field names. Checks stop at
     * the first empty field.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(rid))
            throw new Exception(ForegroundHelper.fieldMissingMessage("rid_c"));
        if (TextUtils.isEmpty(reqDate))
            throw new Exception(ForegroundHelper.fieldMissingMessage("reqdt_c"));
        if (TextUtils.isEmpty(host))
            throw new Exception(ForegroundHelper.fieldMissingMessage("host"));
        if (TextUtils.isEmpty(adUpdate))
            throw new Exception(ForegroundHelper.fieldMissingMessage("adupdate"));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append("\n").append("rid_c=").append(rid).append(',')
                .append("\n").append("reqdt_c=").append(reqDate).append(',')
                .append("\n").append("host=").append(host).append(',')
                .append("\n").append("adupdate=").append(adUpdate)
                .append("\n}");
        return sb.toString();
    }
}
