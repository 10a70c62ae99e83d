package mobi.evnevik.android.fw3.control;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.framework.ckucontrol.bean.NotifyBaseInfo;
import mobi.evnevik.android.framework.ckucontrol.bean.NotifyCKU;
import mobi.evnevik.android.fw3.TCUManager3;
import mobi.evnevik.android.fw3.common.data.AdItem;
import mobi.evnevik.android.fw3.common.helper.GridAdapter;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;

/**
 * The screen a notify-CKU notification opens: its title, and a grid of the ad icons it carries;
 * the layout is built in code, with the platform's icon-and-text row.
 */
public class ActivityNotifyCKU extends Activity {

	List notifyCKUIcons;
	NotifyBaseInfo baseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotifyCKU notifyCku = (NotifyCKU) getIntent().getSerializableExtra("notifycku");
		// Without this extra the grid is left empty rather than failing on a null list.
		notifyCKUIcons = (List) getIntent().getSerializableExtra("notifyckuicon");
		baseInfo = (NotifyBaseInfo) getIntent().getSerializableExtra("base");
		if (notifyCKUIcons == null) {
			notifyCKUIcons = new ArrayList();
		}
		// Without the notify-CKU extra, the title stays the activity's default.
		if (notifyCku != null) {
			setTitle(notifyCku.getTitle());
		}

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Every element has to be an AdItem, or the cast throws.
		for (Object icon : notifyCKUIcons) {
			Map<String, String> row = new HashMap<String, String>();
			// The icon column holds the ad id, not an image, and is bound to android.R.id.icon.
			row.put("icon", ((AdItem) icon).getAdId());
			row.put("name", ((AdItem) icon).getAppName());
			rows.add(row);
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(2);
		grid.setAdapter(new GridAdapter(this, rows, android.R.layout.activity_list_item,
				new String[] { "icon", "name" }, new int[] { android.R.id.icon, android.R.id.text1 }));
		grid.setOnItemClickListener(new NotifyCkuItemClickListener(this));
		setContentView(grid);
	}

	void trackIconClick(String adid, String url) {
		// baseInfo is null when the intent had no "base" extra.
		Map params = ParamsHelper.getNotifyCKUCommonTrackParams("2", baseInfo);
		params.put("adid", adid);
		params.put("adurl", url);
		TCUManager3.getInstance().trackNotifyCKUIcon(params);
	}
}
