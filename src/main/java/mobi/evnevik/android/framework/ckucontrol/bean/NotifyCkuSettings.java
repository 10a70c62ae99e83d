package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * Whether the notify-CKU notification is shown ("show" "1"), and its texts when it is.
 */
public class NotifyCkuSettings {

    private String show;
    private NotifyCKU notifyCku;

    /**
     * "show" must be a non-empty string. Only "1" enables; any other value leaves notifyCku null.
     * The texts sit in the same object as "show".
     */
    public static NotifyCkuSettings parse(JSONObject json) throws Exception {
        NotifyCkuSettings s = new NotifyCkuSettings();
        s.show = json.getString("show");
        if (TextUtils.isEmpty(s.show))
            throw new Exception(ForegroundHelper.fieldMissingMessage("show"));
        if (s.isEnabled()) {
            s.notifyCku = NotifyCKU.parse(json);
        }
        return s;
    }

    public boolean isEnabled() {
        return "1".equals(show);
    }

    /**
     * null unless enabled.
     */
    public NotifyCKU getNotifyCku() {
        return notifyCku;
    }
}
