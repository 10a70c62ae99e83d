/*
 * Parses one action group from JSON. The show flag is read first, and only when it equals "1" is
 * the order array read and turned into ActionItem entries in array order. Otherwise the list stays
 * empty and the order key may be absent. One bad entry aborts the whole group with that item's
 * exception.
 */
package mobi.evnevik.android.framework.ckucontrol.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import mobi.evnevik.android.fw3.common.helper.ForegroundHelper;

/**
 * CKU 下达的模块功能组（礼包、退出、列表、自己各对应一组），按下发的 order 顺序保存各条目
 * 
 */
public class ActionGroup {

    private String show;
    /**
     * Raw list that holds only ActionItem entries; toString casts it to that type.
     */
    private List items = new ArrayList();

    public static final ActionGroup parse(JSONObject json) throws Exception {
        ActionGroup g = new ActionGroup();
        g.show = json.getString("show");
        if ("1".equals(g.show)) {
            JSONArray items = json.getJSONArray("order");
            JSONObject item;
            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);
                ActionItem ai = ActionItem.parse(item);
                g.addItem(ai);
            }
        }
        g.validate();
        return g;
    }

    void addItem(ActionItem item) {
        items.add(item);
    }

    public boolean isShown() {
        return "1".equals(show);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this group.
     */
    public List getItems() {
        return items;
    }

    /**
     * getString never yields null and throws on a missing key, so this catches only a present but
     * empty show. Any non-empty value other than "1" passes and means hidden.
     */
    public void validate() throws Exception {
        if (TextUtils.isEmpty(show))
            throw new Exception(ForegroundHelper.fieldMissingMessage("show"));

    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n").append("show=").append(show).append("\n")
                .append("order=");
        for (ActionItem ai : (List<ActionItem>) items) {
            sb.append("\n").append(ai);
        }
        sb.append("\n}");
        return sb.toString();
    }

}
