/*
 * Models a banner entry parsed from JSON with bar, slogan, openmode and uri, all required
 * non-empty, and exposes it through OpenTarget. Ad id, package and app name are answered here with
 * the fixed string "-1". DataItem extends this type, copies the protected fields and supplies
 * parsed values for those three.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class BannerItem implements Serializable, OpenTarget {

    protected String bar;
    protected String slogan;
    protected String openMode;
    protected String uri;

    /**
     * getString throws when a key is absent, and validate then rejects keys that are present but
     * empty, so no partly filled banner is returned.
     */
    public static BannerItem parse(JSONObject json) throws Exception {
        BannerItem bi = new BannerItem();
        bi.bar = json.getString("bar");
        bi.slogan = json.getString("slogan");
        bi.openMode = json.getString("openmode");
        bi.uri = json.getString("uri");
        bi.validate();
        return bi;
    }

    @Override
    public String getAdId() {
        // Returns "-1" rather than null, so every OpenTarget getter gives a non-null value on a
        // plain banner.
        return "-1";
    }

    @Override
    public String getPkg() {
        return "-1";
    }

    @Override
    public String getAppName() {
        return "-1";
    }

    public void validate() throws Exception {
        if (TextUtils.isEmpty(bar))
            throw new Exception(ForegroundHelper.fieldMissingMessage("bar"));
        if (TextUtils.isEmpty(slogan))
            throw new Exception(ForegroundHelper.fieldMissingMessage("slogan"));
        if (TextUtils.isEmpty(openMode))
            throw new Exception(ForegroundHelper.fieldMissingMessage("openmode"));
        if (TextUtils.isEmpty(uri))
            throw new Exception(ForegroundHelper.fieldMissingMessage("uri"));
    }

    public String getBar() {
        return bar;
    }

    /**
     * Splits on the literal two-character separator "||", with both bars escaped for the regex, so
     * "A||B" yields {"A","B"}. It returns null for an empty or unset slogan. String.split drops
     * trailing empty parts, so "A||" yields {"A"}.
     */
    public String[] getSloganParts() {
        return TextUtils.isEmpty(slogan) ? null : slogan.split("\\|\\|");
    }

    @Override
    public String getOpenMode() {
        return openMode;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The result's last character is always "}", and DataItem.toString relies on that when it
        // strips the closing brace before appending its own fields.
        sb.append("{").append("\n\t").append("bar=").append(bar).append(',')
                .append("\n\t").append("slogan=").append(slogan).append(',')
                .append("\n\t").append("openmode=").append(openMode).append(',')
                .append("\n\t").append("uri=").append(uri).append("}");
        return sb.toString();
    }

}
