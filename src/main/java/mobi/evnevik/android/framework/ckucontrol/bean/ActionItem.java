/*
 * Holds one action entry parsed from JSON with its adid, openmode and uri. parse requires each key
 * to be present and non-empty, or it throws. setUri can later turn a relative uri into an absolute
 * one by prefixing a base URL.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class ActionItem {

    private String adid;
    private String openmode;
    private String uri;

    public static final ActionItem parse(JSONObject json) throws Exception {
        ActionItem ai = new ActionItem();
        ai.adid = json.getString("adid");
        ai.openmode = json.getString("openmode");
        ai.uri = json.getString("uri");
        ai.validate();
        return ai;
    }

    public String getAdid() {
        return adid;
    }

    public void setUri(String baseUrl) {
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://") && !TextUtils.isEmpty(baseUrl) && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
            uri = baseUrl + uri;
        }
    }

    public String getOpenmode() {
        return openmode;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Checks run in the order adid, openmode, uri and stop at the first empty one, so the message
     * names only that field.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(adid))
            throw new Exception(ForegroundHelper.fieldMissingMessage("adid"));
        if (TextUtils.isEmpty(openmode))
            throw new Exception(ForegroundHelper.fieldMissingMessage("openmode"));
        if (TextUtils.isEmpty(uri))
            throw new Exception(ForegroundHelper.fieldMissingMessage("uri"));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n").append("adid=").append(adid).append("\n")
                .append("openmode=").append(openmode).append("\n")
                .append("uri=").append(uri)
                .append("\n}");
        return sb.toString();
    }
}
