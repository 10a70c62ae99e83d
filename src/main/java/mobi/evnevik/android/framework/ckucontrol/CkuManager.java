/*
 * Coordinates the CKU requests through one shared instance. init stores the application context
 * and builds a main-looper Handler. Each track method replaces one TaskManager worker and queues a
 * parameter map on it. Every worker reports back through onTrackResult on its own thread, which
 * dispatches by event name: failures go to TrackingDispatcher or NotifyCkuHelper, main and backup
 * responses are parsed and posted to the UI thread as CkuShowTask runs, and the ad-update response
 * starts UpdateManager. init must run before any track call, since the track calls do nothing
 * without the stored context.
 */
package mobi.evnevik.android.framework.ckucontrol;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.common.track.TrackListener;
import mobi.evnevik.android.fw3.common.track.TrackResult;
import mobi.evnevik.android.fw3.common.track.TrackerThread;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;
import mobi.evnevik.android.fw3.common.helper.NotifyCkuHelper;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.UpdateManager;
import mobi.evnevik.android.fw3.dispatch.TrackingDispatcher;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuBaseInfo;
import mobi.evnevik.android.framework.ckucontrol.bean.CkuConfig;

/**
 * CKU入口管理类
 * <p>
 * 所有与Cku相关的操作都应该通过此类.
 */
public class CkuManager implements TrackListener {
	/** Activity. */
	private Activity activity;
	/** CkuBaseInfo. */
	private CkuBaseInfo firstBean, secondBean;
	/** 上下文. */
	private Context context;
	/** 用于触发Cku打点和启动ad更新任务的任务池. */
	private TrackerThread actionTracker;
	/** 用于触发Cku(备用请求)打点的任务池. */
	private TrackerThread detailTracker;
	/** 用于触发ad更新接口打点的任务池. */
	private TrackerThread eventTracker;
	/** 用户触发插控补差接口打点的任务池. */
	private TrackerThread queryTracker;
	/** 消息队列. */
	private Handler handler;
	/** 唯一实例. */
	private static CkuManager instance;

	/**
	 * 私有化构造函数.
	 */
	private CkuManager() {
	}

	/**
	 * Parses the response.
	 *
	 * @param body
	 *            the body
	 * @return the cku config
	 */
	private CkuConfig parseBean(String body) {
		// Returns null when parsing fails for any reason, after reporting code -1 with the
		// exception message and the current main request URL. If CkuConfig.parse itself returns
		// null, the toString call throws and takes the same path.
		Logger.debug("CKUBean Parse");
		CkuConfig bean = null;
		try {
			bean = CkuConfig.parse(body);
			Logger.debug("CKUBean");
			Logger.debug(bean.toString());
		} catch (Exception e) {
			e.printStackTrace();
			ParamsHelper.trackExp(-1, e.getMessage(), ParamsHelper.getCurrMainCKURequestUrl());
		}
		return bean;
	}

	/**
	 * 获取唯一实例.
	 *
	 * @return the single instance of CkuManager
	 */
	public static CkuManager getInstance() {
		// The instance is created on the first call and returned unchanged by every later one.
		if (instance == null) {
			instance = new CkuManager();
		}
		return instance;
	}

	/**
	 * 关闭任务池.
	 */
	private static void closeTracker(TrackerThread tracker) {
		Logger.debug("enter close thread");
		// A null tracker is ignored, and shutdown is only requested of a worker that reports
		// itself neither stopped nor finished.
		if (tracker != null) {
			if (!tracker.isStopped() && !tracker.isFinished()) {
				tracker.shutdown();
				Logger.debug("execute close operation");
			}
		}
	}
	
	/**
	 * Only TaskManager workers receive the listener; other TrackerThread types are left unchanged.
	 */
	private static void attachListener(TrackerThread tracker, TrackListener listener) {
		if (tracker instanceof TaskManager) {
			((TaskManager) tracker).setListener(listener);
		}
	}

	/**
	 * 交互统计，触发Cku.
	 *
	 * @param activity
	 *            the activity
	 * @param extras
	 *            the extras
	 */
	private synchronized void trackWithActivity(Activity activity, Map extras) {
		// Does nothing unless CommonUtils.isContextReady accepts the context that init stored. The
		// activity is kept for the CkuShowTask that a later successful response posts.
		if (CommonUtils.isContextReady(context)) {
			this.activity = activity;
			int hits = CommonUtils.getAdCount(context, context.getPackageName());

			Map params = new HashMap();

			if (extras != null && !extras.isEmpty()) {
				params.putAll(extras);
			}

			// hitType holds the whole UrlBuilder constant, while onTrackResult matches the
			// reported event against its element 0.
			params.put("hitType", UrlBuilder.CKU_UPDATE);
			// The third argument is true here and false for the backup request below. It is the
			// same flag CkuShowTask passes as fromMain when it calls these counters again.
			params.put("action", String.valueOf(CommonUtils.getLaunchCount(context, false, true)));
			params.put("daction", String.valueOf(CommonUtils.getUseCount(context, false, true)));
			params.put("e4", String.valueOf(hits));
			
			// Replacing the worker drops requests still queued on the previous one. A request
			// already running there finishes, but its result is not delivered, because a stopped
			// TaskManager returns before calling its listener.
			resetActionTracker();
			actionTracker.track(params);

			// The backup map starts as a copy, so the extras and e4 carry over while hitType,
			// action and daction are overwritten.
			Map params2 = new HashMap(params);
			params2.put("hitType", UrlBuilder.CKU_BAK);
			params2.put("action", String.valueOf(CommonUtils.getLaunchCount(context, false, false)));
			params2.put("daction", String.valueOf(CommonUtils.getUseCount(context, false, false)));
			resetDetailTracker();
			detailTracker.track(params2);
		}
	}

	/** 重置动作打点以及启动cku回调任务池. */
	private void resetActionTracker() {
		closeTracker(actionTracker);
		actionTracker = new TaskManager(context);
		attachListener(actionTracker, this);
	}

	/** 重置cku打点及启动更新任务池. */
	private void resetDetailTracker() {
		closeTracker(detailTracker);
		detailTracker = new TaskManager(context);
		attachListener(detailTracker, this);
	}
	
	/** 重置打点任务池 */
	private void resetEventTracker() {
		closeTracker(eventTracker);
		eventTracker = new TaskManager(context);
		attachListener(eventTracker, this);
	}
	

	/** 重置插控补差子弹任务池 */
	private void resetQueryTracker() {
		closeTracker(queryTracker);
		queryTracker = new TaskManager(context);
		attachListener(queryTracker, this);
	}

	/** 创建到UI线程的消息队列. */
	private void createHandler() {
		// Posting to this Handler runs CkuShowTask on the UI thread, where dialogs can be shown.
		// Messages sent to it are absorbed by CkuHandlerCallback.
		handler = new Handler(context.getMainLooper(), new CkuHandlerCallback(this));
	}

	/**
	 * 交互统计，触发Cku.
	 *
	 * @param activity
	 *            the activity
	 */
	public synchronized void trackActivity(Activity activity) {
		trackWithActivity(activity, null);
	}

	/**
	 * 交互统计，触发Cku.
	 *
	 * @param activity
	 *            the activity
	 * @param extras
	 *            the extras
	 */
	public synchronized void trackActivityWithParams(Activity activity, Map extras) {
		trackWithActivity(activity, extras);
	}

	/**
	 * 初始化调用.
	 *
	 * @param context
	 *            the context
	 */
	public synchronized void init(Context context) {
		if (context == null) {
			Logger.info("Context cannot be null");
		} else if (this.context == null) {
			this.context = context.getApplicationContext();
			createHandler();
		}
	}

	/**
	 * 事件打点.
	 *
	 * @param extras
	 *            the extras
	 */
	public synchronized void trackEvent(Map extras) {
		if (CommonUtils.isContextReady(context)) {
			Map params = new HashMap();
			params.put("hitType", UrlBuilder.ADUPDATE);
			if (extras != null && !extras.isEmpty()) {
				params.putAll(extras);
			}
			resetEventTracker();
			eventTracker.track(params);
		}
	}

	/* (非 Javadoc)
	 * @see mobi.evnevik.android.fw3.common.track.TrackListener#onTrackResult(mobi.evnevik.android.fw3.common.track.TrackResult, java.lang.String, long)
	 */
	@Override
	public void onTrackResult(TrackResult result, String event, long taskId) {
		// Runs on the TaskManager worker thread, not the UI thread. A null result is reported with
		// code -2, and a failed one with its own code and message. The boolean passed to
		// sendResult is true for the main request and false for the backup.
		if (result == null || !result.isSuccess()) {
			if (result != null) {
				if (UrlBuilder.CKU_UPDATE[0].equals(event)) {
					TrackingDispatcher.getInstance().sendResult(true, result.getErrorCode(), result.getErrorMessage(), null);
				} else if (UrlBuilder.CKU_BAK[0].equals(event)) {
					TrackingDispatcher.getInstance().sendResult(false, result.getErrorCode(), result.getErrorMessage(), null);
				} else if (UrlBuilder.NOTIFY_CKU[0].equals(event)) {
					// A failed query is recorded as state 4 whether or not a result object exists.
					// A failed ad-update event is not reported.
					NotifyCkuHelper.saveNotifyCkuState(context, 4);
				}
			} else {
				if (UrlBuilder.CKU_UPDATE[0].equals(event)) {
					TrackingDispatcher.getInstance().sendResult(true, -2, null, null);
				} else if (UrlBuilder.CKU_BAK[0].equals(event))  {
					TrackingDispatcher.getInstance().sendResult(false, -2, null, null);
				} else if (UrlBuilder.NOTIFY_CKU[0].equals(event)) {
					NotifyCkuHelper.saveNotifyCkuState(context, 4);
				}
			}
		} else {
			if (UrlBuilder.CKU_UPDATE[0].equals(event)) {
				// A body that cannot be parsed yields null, so nothing is shown beyond the error
				// parseBean already reported.
				CkuConfig bean = parseBean(result.getBody());
				if (bean != null) {
					// The main base info is kept because the ad-update branch below passes it to
					// UpdateManager; it is null until a main response has been parsed.
					firstBean = bean.getBase();
					// The task gets the activity from the most recent track call and the request's
					// elapsed time as its wait time; true marks the main request.
					handler.post(new CkuShowTask(activity, bean, result.getElapsedTime(), true));
				}
			} else if (UrlBuilder.CKU_BAK[0].equals(event)) {
				CkuConfig bean = parseBean(result.getBody());
				if (bean != null) {
					secondBean = bean.getBase();
					handler.post(new CkuShowTask(activity, bean, result.getElapsedTime(), false));
				}
			} else if (UrlBuilder.ADUPDATE[0].equals(event)) {
				//处理事件打点的结果
				String body = result.getBody();
				Logger.verbose(body);
				UpdateManager.getInstance().init(context);
				// UpdateManager gets the same main-looper Handler before the update starts.
				UpdateManager.getInstance().setHandler(handler);
				UpdateManager.getInstance().startUpdate(body, firstBean);
			} else if (UrlBuilder.NOTIFY_CKU[0].equals(event)) {
				String body = result.getBody();
				NotifyCkuHelper.handleNotifyCkuMessage(context, body);
				NotifyCkuHelper.saveNotifyCkuState(context, 6);// 补差成功
			}
		}
	}
	
	/**
	 * 插控补差统计，触发Cku.
	 */
	public synchronized void trackQuery() {
		if (CommonUtils.isContextReady(context)) {
			Map params = new HashMap();
			params.put("hitType", UrlBuilder.NOTIFY_CKU);
			// Here e4 carries the use timestamp rather than the ad count that the activity
			// requests send.
			params.put("e4", String.valueOf(CommonUtils.getUseTimestamp(context)));

			resetQueryTracker();
			queryTracker.track(params);
		}
	}

}
