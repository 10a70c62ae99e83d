/*
 * Parses a whole CKU configuration text into its base block and its d_ctrl block, turning every
 * failure into an Exception whose message names the failing section. As soon as both blocks parse,
 * it reports exposure events through ParamsHelper based on which modules are shown. Every
 * successful call to parse therefore also sends tracking, and parsing the same text twice reports
 * twice.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;

import org.json.JSONObject;

public class CkuConfig {

    private CkuBaseInfo base;
    private DControlConfig dCtrl;

    /**
     * 解析 CKU 配置，整体结构或字段不合法时抛出异常
     * 
     * @param configContent 配置的 JSON 文本
     */
    public static CkuConfig parse(String configContent) throws Exception {
        JSONObject json;
        try {
            // Any JSON syntax error is replaced by one fixed message, so the parser's position and
            // detail are lost.
            json = new JSONObject(configContent);
        } catch (Exception e) {
            throw new Exception("Whole structure format error!");
        }
        JSONObject base4json = ForegroundHelper.getJsonObject(json, "base");
        JSONObject dCtrl4json = ForegroundHelper.getJsonObject(json, "d_ctrl");

        CkuConfig cku = new CkuConfig();

        // base is parsed before d_ctrl, so a response broken in both places reports only the base
        // error. Only the inner message is kept, not the exception as a cause.
        try {
            cku.base = CkuBaseInfo.parse(base4json);
        } catch (Exception e2) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("base", e2.getMessage()));
        }
        try {
            cku.dCtrl = DControlConfig.parse(dCtrl4json);
        } catch (Exception e1) {
            throw new Exception(ForegroundHelper.nestedErrorMessage("d_ctrl", e1.getMessage()));
        }
        // Must come after dCtrl is set, because reportExposure dereferences it with no null check.
        cku.reportExposure();

        return cku;
    }

    public CkuBaseInfo getBase() {
        return base;
    }

    public DControlConfig getDCtrl() {
        return dCtrl;
    }

    public void reportExposure() {
        boolean cku = dCtrl.getCku().isShown();
        boolean list = dCtrl.getList().isShown();
        // 大CKU展示且列表不展示时上报曝光
        if (cku && !list) {
            ParamsHelper.trackExp(-2, null, ParamsHelper.getCurrMainCKURequestUrl());
        }
        // Counts how many of big CKU, update and wechat are shown. For example, with cku and
        // update shown and wechat hidden the count is 2, so -3 is reported. If list is also
        // hidden, -2 was already reported above.
        int count = 0;
        count += cku ? 1 : 0;
        count += dCtrl.getUpdate().isShown() ? 1 : 0;
        count += dCtrl.getWechat().isShown() ? 1 : 0;
        // 大CKU、更新、微信中有两个及以上展示时上报曝光
        if (count >= 2) {
            ParamsHelper.trackExp(-3, null, ParamsHelper.getCurrMainCKURequestUrl());
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CKU").append("\n").append("base=").append("\n")
                .append(base.toString()).append('\n').append("d_ctrl=")
                .append("\n").append(dCtrl.toString());
        return sb.toString();
    }

}
