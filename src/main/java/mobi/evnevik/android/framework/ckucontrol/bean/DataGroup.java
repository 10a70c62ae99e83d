/*
 * Parses the big CKU data group. When show is "1" it reads the data array into DataItem entries in
 * array order; otherwise the list stays empty. At display time getAvailableItem checks the list
 * against installed packages and picks the first entry whose package is not installed.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * CKU 下达的大CKU数据组，按{@link #items}的顺序，直到找到第一个未安装的落地页，即为所展示的内容；一个未找到便不展示
 * 
 */
public class DataGroup {

    private String show;
    /**
     * Raw list that holds only DataItem entries; findFirstUnavailable and toString cast its
     * elements to that type.
     */
    private List items = new ArrayList();

    public static final DataGroup parse(JSONObject json) throws Exception {
        DataGroup g = new DataGroup();
        g.show = json.getString("show");
        if ("1".equals(g.show)) {
            JSONArray items = json.getJSONArray("data");
            JSONObject item;
            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);
                DataItem di = DataItem.parse(item);
                g.addItem(di);
            }
        }
        g.validate();
        return g;
    }

    /**
     * Returns the index of the first item for which isPackageInstalled is false, or -1 when the
     * list is empty or every package is installed. With package A installed and B and C missing,
     * the result is 1, so B is chosen and C is never checked.
     */
    private int findFirstUnavailable(Context ctx) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!ForegroundHelper.isPackageInstalled(ctx,
                    ((DataItem) items.get(i)).getPkg())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A null result covers both an empty list and a list whose packages are all installed.
     */
    public DataItem getAvailableItem(Context ctx) {
        int index = findFirstUnavailable(ctx);
        return index == -1 ? null : (DataItem) items.get(index);
    }

    void addItem(DataItem item) {
        items.add(item);
    }

    public boolean isShown() {
        return "1".equals(show);
    }

    /**
     * Only emptiness is checked. A non-empty show other than "1" passes and leaves the list empty.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(show))
            throw new Exception(ForegroundHelper.fieldMissingMessage("show"));

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n").append("show=").append(show).append("\n")
                .append("data=");
        for (DataItem ai : (List<DataItem>) items) {
            sb.append("\n").append(ai);
        }
        sb.append("\n}");
        return sb.toString();
    }

}
