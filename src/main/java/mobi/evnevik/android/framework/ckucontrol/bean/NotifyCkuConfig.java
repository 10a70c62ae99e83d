/*
 * Parses a notify CKU configuration text into its base block and then its d_ctrl block. Any inner
 * failure becomes an Exception whose message nestedErrorMessage builds from the section key and
 * the inner message. Unlike CkuConfig, this class does not call any exposure tracking itself after
 * parsing.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class NotifyCkuConfig {

    private NotifyBaseInfo base;
    private NotifyDControl dCtrl;

    /**
     * 解析通知 CKU 配置，整体结构或字段不合法时抛出异常
     * 
     * @param configContent 配置的 JSON 文本
     */
    public static NotifyCkuConfig parse(String configContent) throws Exception {
        JSONObject json;
        try {
            // Any syntax error collapses into one fixed message, which drops the parser's detail.
            json = new JSONObject(configContent);
        } catch (Exception e) {
            throw new Exception("Whole structure format error!");
        }
        JSONObject base4json = ForegroundHelper.getJsonObject(json, "base");
        JSONObject dCtrl4json = ForegroundHelper.getJsonObject(json, "d_ctrl");

        NotifyCkuConfig nCku = new NotifyCkuConfig();

        try {
            nCku.base = NotifyBaseInfo.parse(base4json);
        } catch (Exception e2) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("base", e2.getMessage()));
        }
        try {
            nCku.dCtrl = NotifyDControl.parse(dCtrl4json);
        } catch (Exception e1) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("d_ctrl", e1.getMessage()));
        }
        // validate has an empty body, so the returned object rests only on the checks made inside
        // the two sections.
        nCku.validate();

        return nCku;
    }

    public NotifyBaseInfo getBase() {
        return base;
    }

    public NotifyDControl getDCtrl() {
        return dCtrl;
    }

    public void validate() {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Calls toString on base and dCtrl directly, so it throws NullPointerException on an
        // instance that parse did not build.
        sb.append("NotifyCKU").append("\n").append("base=").append("\n")
                .append(base.toString()).append('\n').append("d_ctrl=")
                .append("\n").append(dCtrl.toString());
        return sb.toString();
    }

}
