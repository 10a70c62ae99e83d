package mobi.evnevik.android.framework.ckucontrol.bean;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * The "notifycku" section: its settings, and the ad icons ("icons", an action group) that the
 * notification's screen shows.
 */
public class NotifyCkuSection {

    private NotifyCkuSettings settings;
    private ActionGroup actionGroup;

    /**
     * Both sub-objects are required. A failure is rethrown with the section's name around its
     * message, so the error shows where it broke; the original exception is not chained.
     */
    public static NotifyCkuSection parse(JSONObject json) throws Exception {
        NotifyCkuSection s = new NotifyCkuSection();
        try {
            s.settings = NotifyCkuSettings.parse(ForegroundHelper.getJsonObject(json, "settings"));
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("settings", e.getMessage()));
        }
        try {
            s.actionGroup = ActionGroup.parse(ForegroundHelper.getJsonObject(json, "icons"));
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("icons", e.getMessage()));
        }
        return s;
    }

    public NotifyCkuSettings getSettings() {
        return settings;
    }

    public ActionGroup getActionGroup() {
        return actionGroup;
    }
}
