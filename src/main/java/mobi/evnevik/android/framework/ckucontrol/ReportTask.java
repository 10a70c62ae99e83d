/*
 * Runs one tracking report: it reads the hit type and task id from the given parameter map, fills
 * that same map with app, system and hit-type business parameters plus the event time, then hands
 * it to the owner's helper to send and keeps the returned result. The three getters return what
 * run stored, so before run has finished they give null, 0 and null.
 */
package mobi.evnevik.android.framework.ckucontrol;

import android.os.SystemClock;

import java.util.Map;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.LocaleUtils;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.helper.UrlBuilder;
import mobi.evnevik.android.fw3.common.track.TrackResult;
import mobi.evnevik.android.fw3.common.track.TrackRunnable;

class ReportTask implements TrackRunnable {

    final TaskManager owner;
    private final Map params;
    private final long eventTime;

    private long taskId;
    private String taskName;
    private TrackResult result;

    /**
     * The map is written to during run, so the caller must pass one that accepts put, and after
     * run it holds the added entries.
     */
    ReportTask(TaskManager owner, Map params, long eventTime) {
        this.owner = owner;
        this.params = params;
        this.eventTime = eventTime;
    }

    @Override
    public TrackResult getResult() {
        return result;
    }

    @Override
    public String getEventName() {
        return taskName;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public void run() {
        // Name and id are read before any fill step, so they come only from the entries the caller
        // put in the map.
        taskName = UrlBuilder.getHitType(params);
        taskId = LocaleUtils.toLong(params.get("task_id"));
        Logger.debug("task(" + taskName + ") start");
        // elapsedRealtime is monotonic, so the logged cost is not skewed by changes to the wall
        // clock.
        long st = SystemClock.elapsedRealtime();

        ParamsHelper.fillAppParameters(owner.context, params);
        ParamsHelper.fillSysParameters(owner.context, params);
        ParamsHelper.fillBusinessParametersByHitType(owner.context, params);
        params.put("e_dt", String.valueOf(eventTime));
        // The URL is built from the map only after all three fills and the e_dt entry. The event
        // time is also passed to send separately.
        result = owner.helper.send(params, eventTime, UrlBuilder.buildUrl(owner.context, params, null));

        long cost = SystemClock.elapsedRealtime() - st;
        Logger.debug("task(" + taskName + ") end, take " + cost + " ms");
    }
}
