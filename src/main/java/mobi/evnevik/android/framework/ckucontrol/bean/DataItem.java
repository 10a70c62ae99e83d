/*
 * Extends the banner entry with ad id, package name and app name, read from the keys adid, pkg and
 * appname. parse works in two steps: BannerItem.parse reads and checks the four banner fields and
 * the copy constructor moves them over, then this class reads and checks its own three fields. Its
 * overrides replace the "-1" values a plain banner returns, and DataGroup uses getPkg to choose
 * which entry to show.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

public class DataItem extends BannerItem {

    protected String adId;
    protected String pkg;
    protected String appName;

    /**
     * Leaves every field null; parse builds through the copy constructor instead.
     */
    protected DataItem() {
        super();
    }

    /**
     * Copies only the BannerItem fields; adId, pkg and appName stay null until parse sets them.
     */
    public DataItem(BannerItem b) {
        this.bar = b.bar;
        this.slogan = b.slogan;
        this.openMode = b.openMode;
        this.uri = b.uri;
    }

    public static DataItem parse(JSONObject json) throws Exception {
        BannerItem bi = BannerItem.parse(json);
        DataItem dt = new DataItem(bi);
        dt.adId = json.getString("adid");
        dt.pkg = json.getString("pkg");
        dt.appName = json.getString("appname");
        dt.validate();
        return dt;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    /**
     * Applies the same rule as ActionItem.setUri: only a non-empty relative uri with a non-empty
     * http or https baseUrl is prefixed, and no separator is added.
     */
    public void setUri(String baseUrl) {
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://") && !TextUtils.isEmpty(baseUrl) && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"))) {
            uri = baseUrl + uri;
        }
    }

    @Override
    public String getPkg() {
        return pkg;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    /**
     * Does not re-check the banner fields; parse already checked them. The checked exception
     * escapes via sneakyThrow despite the missing throws clause.
     */
    @Override
    public void validate() {
        try {
            if (TextUtils.isEmpty(adId))
                throw new Exception(ForegroundHelper.fieldMissingMessage("adid"));
            if (TextUtils.isEmpty(pkg))
                throw new Exception(ForegroundHelper.fieldMissingMessage("pkg"));
            if (TextUtils.isEmpty(appName))
                throw new Exception(ForegroundHelper.fieldMissingMessage("appname"));
        } catch (Exception e) {
            // the checked exception is passed on to the caller without being declared
            throw sneakyThrow(e);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        // The banner text ends with "}", and deleting the last character removes it so that the
        // fields added here fall inside the same braces. For example, "...uri=x}" becomes
        // "...uri=x" and then gains "\nadid=...}". The added lines use a plain newline, without
        // the tab and comma used in the banner part.
        sb.delete(sb.length() - 1, sb.length());
        sb.append("\n").append("adid=").append(adId).append("\n").append("pkg=")
                .append(pkg).append("\n").append("appname=").append(appName)
                .append("}");
        return sb.toString();
    }

    /**
     * The cast to the type variable T, which the call site infers as RuntimeException, lets the
     * compiler accept throwing a checked exception without a throws clause. The cast is unchecked
     * at run time, so the same exception object is thrown unchanged. The return type only allows
     * callers to write throw sneakyThrow(e); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
