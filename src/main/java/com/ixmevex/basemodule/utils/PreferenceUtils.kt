/*
 * Reads and writes strings and booleans in the app's default SharedPreferences, fetching the
 * preferences object afresh from the given context on each call.
 */
package com.ixmevex.basemodule.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Values kept in the app's default preferences.
 */
@Suppress("DEPRECATION")
object PreferenceUtils {
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Returns defaultValue when the key is missing; a non-string value stored under the key makes
     * SharedPreferences throw ClassCastException.
     */
    fun getPrefString(context: Context, key: String, defaultValue: String?): String? =
        prefs(context).getString(key, defaultValue)

    fun setPrefString(context: Context, key: String, value: String?) {
        // apply updates the in-memory value at once and writes to disk in the background, without
        // reporting a result.
        prefs(context).edit().putString(key, value).apply()
    }

    fun getPrefBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    fun clearPreference(preferences: SharedPreferences) {
        // Clears whatever preferences object it is given, which need not be the default one.
        preferences.edit().clear().apply()
    }
}
