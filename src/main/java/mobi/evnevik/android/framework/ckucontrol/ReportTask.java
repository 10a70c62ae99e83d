package mobi.evnevik.android.framework.ckucontrol;

import android.os.SystemClock;

import java.util.Map;

import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.helper.HitHelper;
import mobi.evnevik.android.fw3.common.helper.LocaleUtils;
import mobi.evnevik.android.fw3.common.helper.ParamsHelper;
import mobi.evnevik.android.fw3.common.task.Task;
import mobi.evnevik.android.fw3.common.task.TaskResult;

/**
 * Runs one report hit: fills the shared params map, stamps the event time, then sends. Name, id
 * and result are only set once run() has executed.
 */
class ReportTask implements Task {

    final TaskManager owner;
    private final Map params;
    private final long eventTime;

    private long taskId;
    private String taskName;
    private TaskResult result;

    ReportTask(TaskManager owner, Map params, long eventTime) {
        this.owner = owner;
        this.params = params;
        this.eventTime = eventTime;
    }

    @Override
    public TaskResult getResult() {
        return result;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public void run() {
        taskName = HitHelper.getTaskName(params);
        // Name and id are read before the fill steps, so they reflect only what the caller put
        // into params.
        taskId = LocaleUtils.toLong(params.get("task_id"));
        Logger.log("task(" + taskName + ") start");
        long st = SystemClock.elapsedRealtime();

        // The fill steps write into the caller's map, so the caller sees these added keys after
        // run().
        ParamsHelper.fillAppParameters(owner.context, params);
        ParamsHelper.fillSysParameters(owner.context, params);
        ParamsHelper.fillBusinessParametersByHitType(owner.context, params);
        // e_dt is written after the fill steps, so it overrides any e_dt a fill step may have set.
        params.put("e_dt", String.valueOf(eventTime));
        // The request is built from params after every key above is added; moving this earlier
        // would send an incomplete hit.
        result = owner.sender.send(params, eventTime, HitHelper.createRequest(owner.context, params, null));

        long cost = SystemClock.elapsedRealtime() - st;
        Logger.log("task(" + taskName + ") end, take " + cost + " ms");
    }
}
