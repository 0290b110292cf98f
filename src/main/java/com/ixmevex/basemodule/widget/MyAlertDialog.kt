/*
 * An AlertDialog whose window, once it is created, is flagged to appear over the lock screen and
 * to switch the screen on.
 */
package com.ixmevex.basemodule.widget

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog

/**
 * The app's alert for incoming calls, pushes and invites: it also shows over the lock screen and
 * turns the screen on, so a call that wakes the phone can be answered.
 */
class MyAlertDialog(activity: Activity) : AlertDialog(activity) {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is set up only from onCreate on; the suppression covers the deprecation of
        // these window flags on newer Android.
        window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }
}
