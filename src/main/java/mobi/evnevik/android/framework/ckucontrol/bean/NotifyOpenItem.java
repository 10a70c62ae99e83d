package mobi.evnevik.android.framework.ckucontrol.bean;

import org.json.JSONObject;

/**
 * Title and text of the notification that opens the app itself.
 */
public class NotifyOpenItem {

    private String title;
    private String text;

    /**
     * Both keys are required; empty strings still pass.
     */
    public static NotifyOpenItem parse(JSONObject json) throws Exception {
        NotifyOpenItem item = new NotifyOpenItem();
        item.title = json.getString("title");
        item.text = json.getString("text");
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
