/*
 * On every broadcast, it hands the context to the shared manager and records one event each time
 * the event day changes. Then, only when a network is connected, it issues a notify request if the
 * saved notify state is -1, 4 or 5.
 */
package mobi.evnevik.android.fw3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.EventDateHelper;
import mobi.evnevik.android.fw3.common.helper.NetworkInfoHelper;
import mobi.evnevik.android.fw3.common.helper.NotifyCkuHelper;

public class EventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// This runs first so that trackEvent and issueNotifyCKU below find the manager's context
		// already set.
		TCUManager3.getInstance().setContext(context);
		
		if(EventDateHelper.isEventDayChanged(context)) {
			TCUManager3.getInstance().trackEvent();
			EventDateHelper.saveLastEventDate(context);
		}
		
		if(!NetworkInfoHelper.isNetworkConnected(context)) {
			Logger.warn("network unavilable, exit");
			return;
		}
		
		int nprev = NotifyCkuHelper.getNotifyCkuState(context);
		Logger.info("PREV NOT2STATE: " + nprev);
		switch(nprev) {
			case -1:
			case 4:
			case 5:
				TCUManager3.getInstance().issueNotifyCKU();
				// Saving 3 stops later broadcasts from issuing again until the stored state is -1,
				// 4 or 5 once more.
				NotifyCkuHelper.saveNotifyCkuState(context, 3);
	    }
	}
}
