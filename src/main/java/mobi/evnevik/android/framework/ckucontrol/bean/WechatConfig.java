/*
 * Parses the wechat module the same way as the update header, except that data is a plain
 * BannerItem: it has no package or app name, and its OpenTarget id getters give "-1". When show is
 * not "1", data stays null and the data key may be missing.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * 微信下达模块
 * 
 */
public class WechatConfig {


    private String show;
    private BannerItem data;

    public static final WechatConfig parse(JSONObject json) throws Exception {
        WechatConfig w = new WechatConfig();
        w.show = json.getString("show");
        if ("1".equals(w.show)) {
            JSONObject data = json.getJSONObject("data");
            w.data = BannerItem.parse(data);
        }
        w.validate();
        return w;
    }

    public boolean isShown() {
        return "1".equals(show);
    }

    public BannerItem getData() {
        return data;
    }

    /**
     * Only emptiness is checked. Any non-empty value other than "1" passes, and isShown then
     * reports false.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(show))
            throw new Exception(ForegroundHelper.fieldMissingMessage("show"));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append("\n").append("show=").append(show).append("\n")
                .append("data=").append(data).append("\n}");
        return sb.toString();
    }

}
