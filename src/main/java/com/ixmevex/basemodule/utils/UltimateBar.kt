/*
 * Built with newImmersionBuilder().applyNav(...).build(activity), then optionally setBlack, then
 * apply. apply reads black when it runs, so setBlack must come before it. apply changes only the
 * activity's window flags, bar colours and system UI visibility, and can be called again to
 * reapply them.
 */
package com.ixmevex.basemodule.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Immersive status bar: the screen's content is laid out under a transparent status bar (and,
 * with applyNav, a transparent navigation bar).
 */
class UltimateBar private constructor(private val activity: Activity, private val applyNav: Boolean) {

    private var black = false

    /** Dark status bar icons, for light screens. */
    fun setBlack(black: Boolean): UltimateBar {
        this.black = black
        return this
    }

    fun apply() {
        val window = activity.window
        // The translucent flags would override the colours set below, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor and navigationBarColor
        // to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays the content under the status bar while keeping
        // the insets stable.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        if (applyNav) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            window.navigationBarColor = Color.TRANSPARENT
        }
        // Dark status bar icons exist only from API 23 (M); on older versions black is ignored.
        if (black && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Replaces the whole systemUiVisibility, dropping any flags set earlier.
        window.decorView.systemUiVisibility = flags
    }

    class Builder {
        private var applyNav = false

        fun applyNav(applyNav: Boolean): Builder {
            this.applyNav = applyNav
            return this
        }

        fun build(activity: Activity) = UltimateBar(activity, applyNav)
    }

    companion object {
        @JvmStatic
        fun newImmersionBuilder() = Builder()
    }
}
