package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * The "notifyopen" section: "show" "1" with a title and text posts a notification that opens the
 * app.
 */
public class NotifyOpenSection {

    private String show;
    private NotifyOpenItem item;

    /**
     * "show" must be a non-empty string. Only "1" reads the title and text, from this same object.
     */
    public static NotifyOpenSection parse(JSONObject json) throws Exception {
        NotifyOpenSection s = new NotifyOpenSection();
        s.show = json.getString("show");
        if (TextUtils.isEmpty(s.show))
            throw new Exception(ForegroundHelper.fieldMissingMessage("show"));
        if (s.isEnabled()) {
            s.item = NotifyOpenItem.parse(json);
        }
        return s;
    }

    public boolean isEnabled() {
        return "1".equals(show);
    }

    /**
     * null unless enabled.
     */
    public NotifyOpenItem getItem() {
        return item;
    }
}
