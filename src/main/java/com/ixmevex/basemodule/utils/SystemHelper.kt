/*
 * Uses ActivityManager to check whether the app's main process is in the foreground, and to bring
 * the app's own task to the front or relaunch the app when it has no task.
 */
package com.ixmevex.basemodule.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

/**
 * Whether the app is in front, and bringing it there.
 */
object SystemHelper {

    @JvmStatic
    fun isRunningForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null runningAppProcesses counts as background. Only the process whose name equals the
        // package name is checked, and only IMPORTANCE_FOREGROUND counts.
        return am.runningAppProcesses?.any {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    /** Brings the app's task to the front, or starts the app when it has none. */
    @JvmStatic
    fun setTopApp(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // appTasks lists only this app's tasks; the first one is moved to the front.
        val task = am.appTasks.firstOrNull()
        if (task != null) {
            task.moveToFront()
        } else {
            // With no launch intent for the package, nothing happens; NEW_TASK lets a non-Activity
            // context start the app.
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }
    }
}
