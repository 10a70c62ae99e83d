package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * Title and text of the notify-CKU notification, and the ad id it is tracked under.
 */
public class NotifyCKU implements Serializable {

    private String title;
    private String text;
    private String adid;

    /**
     * "title" and "text" are required keys, and title must also be non-empty. adid is not read
     * from the JSON; setAdid sets it later.
     */
    public static NotifyCKU parse(JSONObject json) throws Exception {
        NotifyCKU n = new NotifyCKU();
        n.title = json.getString("title");
        n.text = json.getString("text");
        if (TextUtils.isEmpty(n.title))
            throw new Exception(ForegroundHelper.fieldMissingMessage("title"));
        return n;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }
}
