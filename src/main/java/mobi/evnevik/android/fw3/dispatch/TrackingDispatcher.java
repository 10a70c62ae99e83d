/*
 * Public entry point for tracking, held as a process-wide singleton whose methods each build a
 * parameter map with a fixed hitType and pass it to the worker dispatcher. init must be called
 * first with a non-null Context. It stores the application context once, installs a crash handler,
 * creates the worker, queues an install hit on first launch and starts a main-looper timer that
 * requests a dispatch every dispatchInterval seconds. Each tracking method first checks
 * CommonUtils.isContextReady and returns without queueing if that fails. Public methods are
 * synchronized on the instance.
 */
package mobi.evnevik.android.fw3.dispatch;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.crash.UncaughtHandler;
import mobi.evnevik.android.fw3.common.helper.CommonUtils;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;

public class TrackingDispatcher {

	private Context context;

	private static TrackingDispatcher instance;

	private TrackingDispatcher() {
	}

	public static TrackingDispatcher getInstance() {
		if (null == instance) {
			instance = new TrackingDispatcher();
		}
		return instance;
	}

	/**
	 * Token object attached to the periodic dispatch messages.
	 */
	final static Object LOCK = new Object();

	/**
	 * Created by startDispatchTimer and null until init succeeds; setDispatchInterval uses that
	 * null to tell whether the timer exists.
	 */
	Handler dispatchHandler;

	/**
	 * Seconds between timed dispatches, so 1800 is 30 minutes; zero or less disables the timer. It
	 * is multiplied by 1000 in int arithmetic to get milliseconds.
	 */
	int dispatchInterval = 1800;

	// Dispatch if context is not set yet.
	private boolean dispatchEnabled = true;

	/**
	 * Worker set by initialize; it stays null before init, which dispatch checks.
	 */
	private Dispatcher dispatcher;

	/**
	 * 必须通过此方法设置Context。
	 */
	public synchronized void init(Context context) {
		if (null == context) {
			Logger.error("Context cannot be null");
			return;
		}
		// Only the first successful call initializes; later calls, even with another context,
		// change nothing.
		if (null == this.context) {
			this.context = context.getApplicationContext();
			// The dispatcher is created before the timer starts, so the first timed dispatch finds
			// it set.
			initialize();
			startDispatchTimer();
		}
	}

	private void initialize() {
		// Set up the exception handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(context,
				this, Thread.getDefaultUncaughtExceptionHandler()));

		dispatcher = EventDispatcher.getInstance(context);
		checkNetworkState();
		// dispatchEnabled starts true and this class never clears it, so init always queues an
		// immediate dispatch.
		if (dispatchEnabled) {
			dispatcher.requestDispatch();
		}
	}

	private void startDispatchTimer() {
		dispatchHandler = new Handler(context.getMainLooper(),
				new DispatchCallback(this));
		// The first timed dispatch comes one full interval after init; the immediate one is queued
		// by initialize.
		if (dispatchInterval > 0) {
			dispatchHandler.sendMessageDelayed(
					dispatchHandler.obtainMessage(1000, LOCK),
					dispatchInterval * 1000);
		}
	}

	private void checkNetworkState() {
		// If first launch event hasn't been set, set it.
		if (!CommonUtils.isAppInstallRecorded(context)) {
			// The install is marked right after the hit is queued, so a later init on this install
			// doesn't queue it again.
			sendInitHit();
			CommonUtils.markAppInstalled(context);
		}
	}

	private synchronized void sendInitHit() {
		if (CommonUtils.isContextReady(context)) {

			Map params = new HashMap<String, String>();
			params.put("hitType", UrlBuilder.STAT_APP_INSTALL);
			dispatcher.enqueueHit(params);

		}
	}

	public synchronized void setDispatchInterval(int newPeriod) {
		// Before init there is no handler, so only the value is stored; startDispatchTimer picks
		// it up later.
		if (null == dispatchHandler) {
			Logger.info("Need to call setContext() and be in fallback mode to start dispatch.");
			dispatchInterval = newPeriod;
			return;
		}
		if (dispatchInterval > 0) {
			// Removes the pending token message so that only one periodic chain runs. For example,
			// changing 1800 to 600 cancels the 30-minute message and schedules one at 600000 ms.
			dispatchHandler.removeMessages(1000, LOCK);
		}
		dispatchInterval = newPeriod;
		// A value of zero or less leaves the timer stopped.
		if (newPeriod > 0) {
			dispatchHandler.sendMessageDelayed(
					dispatchHandler.obtainMessage(1000, LOCK),
					newPeriod * 1000);
		}
	}

	/**
	 * 发送网络错误
	 * 
	 * @param statusCode
	 *            错误码
	 * @param errmsg
	 *            错误信息
	 * @param url
	 *            所发送网络请求的url
	 * @param params
	 *            请求的参数
	 */
	synchronized void sendNetworkError(int statusCode, String errmsg,
			String url, Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// The caller's entries are copied first and the fixed keys are put after, so hitType,
		// rcode, errmsg and esource replace any caller entries with the same names.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_FAIL);
		newParams.put("rcode", String.valueOf(statusCode));
		newParams.put("errmsg", errmsg);
		newParams.put("esource", url);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 发送异常，通常用于发送 try ... catch 的异常。
	 * 
	 * @param exception
	 *            异常信息
	 */
	public synchronized void sendException(String exception) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		Map params = new HashMap<String, String>();
		params.put("hitType", UrlBuilder.STAT_FC);
		params.put("errmsg", exception);

		dispatcher.enqueueHit(params);
	}

	/**
	 * 通知栏CKU统计，可以传递额外的自定义参数。
	 * 
	 * @param params
	 *            额外的自定义参数
	 */
	public synchronized void trackNotifyCKU(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// The same copy-then-put order as sendNetworkError, so the fixed hitType always wins over
		// a caller's hitType entry; null or empty params give a map holding only hitType.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_NOTIFY_CKU);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 计费分支参数
	 * 
	 * @param firstReqReport
	 *            (是否第一梯队)
	 * @param rcode
	 *            错误码（成功 、失败）
	 * @param errmsg
	 *            错误说明
	 * @param params
	 *            请求的参数
	 */
	public synchronized void sendResult(boolean firstReqReport, int rcode,
			String errmsg, Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// firstReqReport picks between the two UrlBuilder arrays. Because newParams is a raw Map,
		// the array itself is stored under hitType.
		String[] hitType = firstReqReport ? UrlBuilder.CKU_FAIL
				: UrlBuilder.CKU_FAIL_BAK;

		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}
		newParams.put("hitType", hitType);
		newParams.put("rcode", String.valueOf(rcode));
		newParams.put("errmsg", errmsg);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 每日事件统计
	 */
	public synchronized void trackEvent() {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// No caller data; the hit carries only its hitType until HitTask fills in the rest.
		Map params = new HashMap<String, String>();
		params.put("hitType", UrlBuilder.STAT_EVENT);

		dispatcher.enqueueHit(params);
	}

	/**
	 * 通知栏CKU图标统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackNotifyCKUIcon(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_NOTIFY_CKU_ICON);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * CKU广告统计
	 * 
	 * @param params
	 *            事件参数
	 */
	public synchronized void trackCKUAd(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_CKU_AD);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 广告信息更新统计
	 * 
	 * @param params
	 *            项目的参数
	 */
	public synchronized void trackAdUpdate(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_ADUPDATE);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 礼包统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackGift(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_IAA_GIFT);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 列表统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackList(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_IAA_LIST);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 自有广告统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackOwn(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_IAA_OWN);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 退出统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackExit(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_IAA_EXIT);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 异常统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackExp(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_EXP);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * 通用统计
	 * 
	 * @param params
	 *            额外参数
	 */
	public synchronized void trackGeneric(Map<String, String> params) {
		if (!CommonUtils.isContextReady(context)) {
			return;
		}

		// Same copy-then-override pattern as trackNotifyCKU.
		Map newParams = new HashMap<String, String>();
		if (null != params && !params.isEmpty()) {
			newParams.putAll(params);
		}

		newParams.put("hitType", UrlBuilder.STAT_IAC);

		dispatcher.enqueueHit(newParams);
	}

	/**
	 * Request dispatch of all hits.
	 */
	public synchronized void dispatch() {
		// Before init there is no dispatcher, so the request is only recorded; initialize later
		// queues a dispatch.
		if (null == dispatcher) {
			Logger.info("dispatch call queued.  Need to call TCUManager.getInstance().setContext().");
			dispatchEnabled = true;
			return;
		}
		// This only enqueues a task; the sending itself happens later on the worker thread.
		dispatcher.requestDispatch();
	}

}
