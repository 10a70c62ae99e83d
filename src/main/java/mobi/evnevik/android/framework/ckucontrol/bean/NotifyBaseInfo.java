/*
 * Holds the base block of a notify CKU response with request id, request date and host, read from
 * the keys rid, reqdt and host rather than the rid_c and reqdt_c keys of the main CKU base. parse
 * requires each key to be present and non-empty, and the id and date are offered through
 * RequestKey.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class NotifyBaseInfo implements Serializable, RequestKey {

    private String rid;
    private String reqdt;
    private String host;

    public static final NotifyBaseInfo parse(JSONObject json) throws Exception {
        NotifyBaseInfo base = new NotifyBaseInfo();
        base.rid = json.getString("rid");
        base.reqdt = json.getString("reqdt");
        base.host = json.getString("host");
        base.validate();
        return base;
    }

    @Override
    public String getRequestId() {
        return rid;
    }

    @Override
    public String getRequestDate() {
        return reqdt;
    }

    public String getHost() {
        return host;
    }

    /**
     * Checks run in the order rid, reqdt, host and stop at the first empty field, so the message
     * names only that key.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(rid))
            throw new Exception(ForegroundHelper.fieldMissingMessage("rid"));
        if (TextUtils.isEmpty(reqdt))
            throw new Exception(ForegroundHelper.fieldMissingMessage("reqdt"));
        if (TextUtils.isEmpty(host))
            throw new Exception(ForegroundHelper.fieldMissingMessage("host"));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append('\n').append("rid=").append(rid).append(',')
                .append("\n").append("reqdt=").append(reqdt).append(',')
                .append("\n").append("host=").append(host).append("\n}");
        return sb.toString();
    }

}
