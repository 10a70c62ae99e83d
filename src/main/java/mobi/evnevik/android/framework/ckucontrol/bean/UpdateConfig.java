/*
 * Parses the update header. show is read first, and only when it equals "1" is the data object
 * required and parsed as a DataItem with package and app fields. For any other show value data
 * stays null and the data key may be absent.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * 更新头
 * 
 */
public class UpdateConfig {

    private String show;
    private DataItem data;

    public static final UpdateConfig parse(JSONObject json) throws Exception {
        UpdateConfig u = new UpdateConfig();
        u.show = json.getString("show");
        if ("1".equals(u.show)) {
            JSONObject data = json.getJSONObject("data");
            u.data = DataItem.parse(data);
        }
        u.validate();
        return u;
    }

    public boolean isShown() {
        return "1".equals(show);
    }

    /**
     * null whenever the parsed show is not "1".
     */
    public DataItem getData() {
        return data;
    }

    /**
     * Only emptiness is checked. A non-empty value other than "1" passes and means hidden.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(show))
            throw new Exception(ForegroundHelper.fieldMissingMessage("show"));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n").append("show=").append(show).append("\n")
                .append("data=").append(data).append("\n}");
        return sb.toString();
    }

}
