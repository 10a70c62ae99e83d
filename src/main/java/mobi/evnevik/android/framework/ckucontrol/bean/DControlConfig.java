/*
 * Parses the d_ctrl block into seven module sections: update, wechat, the big CKU data group, and
 * the gift, exit, list and own action groups. All seven JSON objects are looked up first, then
 * parsed in that order. The first failure stops parsing with an Exception whose message
 * nestedErrorMessage builds from the section key and the inner message. The inner exception is not
 * attached as a cause, so its stack trace is dropped. An instance returned by parse has all seven
 * sections parsed, whether or not each one is shown.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class DControlConfig {

    private UpdateConfig update;
    private WechatConfig wechat;
    private DataGroup cku;
    private ActionGroup gift;
    private ActionGroup exit;
    private ActionGroup list;
    private ActionGroup own;

    public static DControlConfig parse(JSONObject json) throws Exception {
        JSONObject update4json = ForegroundHelper.getJsonObject(json, "update");
        JSONObject wechat4json = ForegroundHelper.getJsonObject(json, "wechat");
        JSONObject cku4json = ForegroundHelper.getJsonObject(json, "cku");
        JSONObject gift4json = ForegroundHelper.getJsonObject(json, "gift");
        JSONObject exit4json = ForegroundHelper.getJsonObject(json, "exit");
        JSONObject list4json = ForegroundHelper.getJsonObject(json, "list");
        JSONObject own4json = ForegroundHelper.getJsonObject(json, "own");

        DControlConfig dcc = new DControlConfig();
        // update and wechat each have their own class, cku uses DataGroup, whose entries carry
        // package data, and the last four share ActionGroup.
        try {
            dcc.update = UpdateConfig.parse(update4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("update",
                    e.getMessage()));
        }
        try {
            dcc.wechat = WechatConfig.parse(wechat4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("wechat",
                    e.getMessage()));
        }
        try {
            dcc.cku = DataGroup.parse(cku4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("cku", e.getMessage()));
        }
        try {
            dcc.gift = ActionGroup.parse(gift4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("gift", e.getMessage()));
        }
        try {
            dcc.exit = ActionGroup.parse(exit4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("exit", e.getMessage()));
        }
        try {
            dcc.list = ActionGroup.parse(list4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("list", e.getMessage()));
        }
        try {
            dcc.own = ActionGroup.parse(own4json);
        } catch (Exception e) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("own", e.getMessage()));
        }

        // validate has an empty body, so nothing beyond the per-section checks constrains this
        // object.
        dcc.validate();

        return dcc;
    }

    public UpdateConfig getUpdate() {
        return update;
    }

    public WechatConfig getWechat() {
        return wechat;
    }

    public DataGroup getCku() {
        return cku;
    }

    public ActionGroup getGift() {
        return gift;
    }

    public ActionGroup getExit() {
        return exit;
    }

    public ActionGroup getList() {
        return list;
    }

    public ActionGroup getOwn() {
        return own;
    }

    /**
     * Empty body, kept so that every config type offers a validate call.
     */
    public void validate() {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Sections are appended through String.valueOf, so a null section prints "null" instead of
        // throwing. CkuConfig.toString, by contrast, calls toString on its parts directly.
        sb.append("{").append("\n").append("update=").append("\n")
                .append(update).append("\n").append("wechat=").append("\n")
                .append(wechat).append("\n").append("cku=").append("\n")
                .append(cku).append("\n").append("gift=").append("\n")
                .append(gift).append("\n").append("exit=").append("\n")
                .append(exit).append("\n").append("list=").append("\n")
                .append(list).append("\n").append("own=").append("\n")
                .append(own).append("\n}");
        return sb.toString();
    }

}
