/*
 * Parses the d_ctrl block of a notify configuration into its notifycku and notifyopen sections.
 * Both objects are looked up first, then parsed in that order. The first failure ends parsing with
 * an Exception whose message is built from the section key and the inner message, and the inner
 * exception is not kept as a cause.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class NotifyDControl {

    private NotifyCkuSection notifyCku;
    private NotifyOpenSection notifyOpen;

    public static NotifyDControl parse(JSONObject json) throws Exception {
        JSONObject notifyCku4json = ForegroundHelper.getJsonObject(json,
                "notifycku");
        JSONObject notifyOpen4json = ForegroundHelper.getJsonObject(json,
                "notifyopen");

        NotifyDControl dcc = new NotifyDControl();
        try {
            dcc.notifyCku = NotifyCkuSection.parse(notifyCku4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("notifycku",
                    e.getMessage()));
        }
        try {
            dcc.notifyOpen = NotifyOpenSection.parse(notifyOpen4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("notifyopen",
                    e.getMessage()));
        }

        dcc.validate();
        return dcc;
    }

    public NotifyCkuSection getNotifyCku() {
        return notifyCku;
    }

    public NotifyOpenSection getNotifyOpen() {
        return notifyOpen;
    }

    /**
     * Empty body; a returned instance carries only the checks made by its two sections.
     */
    public void validate() {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Sections are appended through String.valueOf, so a missing section prints "null" instead
        // of throwing.
        sb.append("{").append("\n").append("notifycku=").append("\n")
                .append(notifyCku).append("\n").append("notifyopen=")
                .append("\n").append(notifyOpen).append("\n}");
        return sb.toString();
    }

}
