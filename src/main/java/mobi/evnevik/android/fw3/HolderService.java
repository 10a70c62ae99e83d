/*
 * Short-lived service that receives notification intents, reports each click or clear through the
 * shared manager, and for clicks opens either a detail page or the app itself. Each of the three
 * handled actions is tracked with status 1 for a click or -1 for a clear, and then the service
 * stops itself. Other actions are only logged. The service cannot be bound.
 */
package mobi.evnevik.android.fw3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Map;

import mobi.evnevik.android.framework.ckucontrol.bean.NotifyBaseInfo;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;

public class HolderService extends Service {

	private static void trackNotifyCkuAction(NotifyBaseInfo base, int action, String adid) {
		// Starts from the common notify parameters built with the literal "3", then adds the ad id
		// under adid and the status under u_stat.
		Map pms = ParamsHelper.getNotifyCKUCommonTrackParams("3", base);

        pms.put("adid", adid);
        pms.put("u_stat", String.valueOf(action));
        
		TCUManager3.getInstance().trackNotifyCKU(pms);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("HolderService onStartCommand");
		final String action = intent.getAction();
		// base and adid can be null when the intent lacks those extras; they are passed on as they
		// are.
		NotifyBaseInfo base = (NotifyBaseInfo) intent.getSerializableExtra("base");
		final String adid = intent.getStringExtra("adid");
		if ("tcu3.notifycku.intent.action.CLICK".equals(action)) { // 点击通知栏icon商品图
			trackNotifyCkuAction(base, 1, adid);
			CommonUtils.startNotifyCkuActivity(this, intent);//打开详情页
			stopSelf();
		} else if ("tcu3.notifycku.intent.action.CLEAR".equals(action) || "tcu3.notifyopen.intent.action.CLEAR".equals(action)) { // 清空图标
			trackNotifyCkuAction(base, -1, adid);
			stopSelf();
		} else if ("tcu3.notifyopen.intent.action.CLICK".equals(action)) {
			trackNotifyCkuAction(base, 1, adid);
			CommonUtils.launchSelfWithSource(this, "tcu3.notifyopen");//打开自己
			stopSelf();
		}

		if (Logger.isDebug()) {
    		Toast.makeText(getApplicationContext(), "HolderService onStartCommand", Toast.LENGTH_SHORT).show();
    	}
		// Not sticky, so the system does not recreate the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Logger.isDebug()) {
    		Toast.makeText(getApplicationContext(), "HolderService onCreate", Toast.LENGTH_SHORT).show();
    	}
		Logger.debug("HolderService onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Logger.isDebug()) {
    		Toast.makeText(getApplicationContext(), "HolderService onDestory", Toast.LENGTH_SHORT).show();
    	}
	}

}
