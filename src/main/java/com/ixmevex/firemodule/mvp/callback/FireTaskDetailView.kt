/*
 * The contract between the task detail screen and its presenter: loading, deleting, process and
 * report queries, start/stop and cycle toggles each report back through one method.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.firemodule.bean.CheckResultList
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.bean.TaskProcess
import com.ixmevex.net.bean.HttpResult
import java.util.ArrayList

/**
 * The task detail screen (inspection.TaskDetailActivity) as FireTaskDetailPresenter calls it.
 */
interface FireTaskDetailView {
    /** The task was loaded. */
    fun showTask(task: TaskBean)

    /** The task could not be loaded. */
    fun showError(msg: String?)

    /** The task was deleted; msg tells so. */
    fun onDeleteSucceed(msg: String)

    /**
     * Receives the failure message, which may be null.
     */
    fun onDeleteFailed(msg: String?)

    /** The task's procedure; a failed request carries only its message. */
    fun showPlanProcess(result: HttpResult<ArrayList<TaskProcess>>)

    /** The check results of a plan. */
    fun showPlanReport(result: HttpResult<CheckResultList>)

    /** A start (1) or stop (2) of the task finished. */
    fun onStartAndStop(result: HttpResult<Void>, type: Int)

    /** Enabling (1) or disabling (0) a cycle task finished. */
    fun onCyclerUpdated(result: HttpResult<Void>, enable: Int)
}
