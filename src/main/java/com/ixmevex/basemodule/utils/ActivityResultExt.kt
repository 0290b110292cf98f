/*
 * Every entry point ends in the same place: the activity's single tagged EmptyFragment. It
 * receives a request code, an Intent and the caller's lambda, and returns the LambdaHolder for
 * that request. Intents are either passed in ready-made or built by Anko's intentFor from a screen
 * class and extra pairs. Request codes come from one process-wide counter unless the caller
 * reserves its own. Fragment callers are routed through their host activity, so the result always
 * lands in the activity's EmptyFragment.
 */
package com.ixmevex.basemodule.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.jetbrains.anko.intentFor
import java.util.concurrent.atomic.AtomicInteger

/**
 * startActivityForResult with a callback: a headless EmptyFragment starts the screen and hands its
 * result (on RESULT_OK) to the callback.
 */

/**
 * The callbacks of one request; a success reaches the caller's lambda, and so does the data of a
 * result code of the screen's own (QrcodeActivity answers 1).
 */
class LambdaHolder<T>(private val success: (T) -> Unit) {
    fun before() {}
    fun onSuccess(t: T) = success(t)
    fun onCanceled() {}
    @Suppress("UNCHECKED_CAST")
    fun onDefined(data: Intent?) {
        // The raw result Intent goes through the unchecked cast; a null Intent means the lambda is
        // not called at all.
        if (data != null) success(data as T)
    }
    fun onDenied(denied: ArrayList<String>) {}
}

/** Pending requests by request code. */
internal val resultHolder = HashMap<Int, LambdaHolder<*>>()
internal val permissionHolder = HashMap<Int, LambdaHolder<*>>()

/**
 * A fixed tag, so every call on one activity finds and reuses the same headless fragment instead
 * of adding another.
 */
private const val EMPTY_FRAGMENT_TAG = "com.ixmevex.basemodule.utils.EmptyFragment"
/**
 * Shared by every activity in the process; nextRequestCode turns its values into the range
 * 1..65535. For example, 1 gives 2, 65534 gives 65535, and 65535 wraps to 1.
 */
private val requestCodes = AtomicInteger(0)

/** Fragment request codes may use only the lower 16 bits. */
private fun nextRequestCode() = requestCodes.incrementAndGet() % 0xffff + 1

/**
 * Looks the fragment up by tag and creates one only when it is absent; commitNow attaches it
 * synchronously, so it can start an activity as soon as this returns.
 */
private fun FragmentActivity.emptyFragment(): EmptyFragment {
    val fm = supportFragmentManager
    return fm.findFragmentByTag(EMPTY_FRAGMENT_TAG) as EmptyFragment?
            ?: EmptyFragment().also { fm.beginTransaction().add(it, EMPTY_FRAGMENT_TAG).commitNow() }
}

/**
 * Draws a fresh code from the shared counter for every call and forwards the caller's options
 * Bundle.
 */
fun FragmentActivity.startActivityForResult(intent: Intent, options: Bundle? = null, callback: (Intent) -> Unit): LambdaHolder<Intent> =
        emptyFragment().startActivityForResult(nextRequestCode(), intent, options, callback)

/**
 * Without the JvmName, this plain function and the extension above would compile to the same
 * static signature and clash.
 */
@JvmName("startActivityForResultOf")
fun startActivityForResult(activity: FragmentActivity, intent: Intent, options: Bundle? = null, callback: (Intent) -> Unit): LambdaHolder<Intent> =
        activity.startActivityForResult(intent, options, callback)

/** Starts screen [T] with the extras in [pairs]; [reserveCode] picks the request code. */
inline fun <reified T : Activity> FragmentActivity.startActivityForResult(
        vararg pairs: Pair<String, Any?>, reserveCode: Int? = null, noinline callback: (Intent) -> Unit
): LambdaHolder<Intent> = startForResult(this, intentFor<T>(*pairs), reserveCode, callback)

/**
 * Same as the vararg overload, but with the callback first for callers who pass the lambda
 * positionally; the request code always comes from the counter.
 */
inline fun <reified T : Activity> FragmentActivity.startActivityForResult(
        noinline callback: (Intent) -> Unit, vararg pairs: Pair<String, Any?>
): LambdaHolder<Intent> = startActivityForResult<T>(*pairs, callback = callback)

/**
 * Runs the request on the host activity, so the result reaches the activity's EmptyFragment, not
 * this fragment; requireActivity throws IllegalStateException when the fragment is not attached.
 */
inline fun <reified T : Activity> Fragment.startActivityForResult(
        vararg pairs: Pair<String, Any?>, reserveCode: Int? = null, noinline callback: (Intent) -> Unit
): LambdaHolder<Intent> = requireActivity().startActivityForResult<T>(*pairs, reserveCode = reserveCode, callback = callback)

/**
 * The JvmName avoids a clash with the reified extension, whose vararg compiles to the same array
 * parameter.
 */
@JvmName("startActivityForResultOf")
inline fun <reified T : Activity> startActivityForResult(
        activity: FragmentActivity, pairs: Array<out Pair<String, Any?>>, reserveCode: Int? = null, noinline callback: (Intent) -> Unit
): LambdaHolder<Intent> = activity.startActivityForResult<T>(*pairs, reserveCode = reserveCode, callback = callback)

/**
 * PublishedApi lets the public inline functions, whose bodies are copied into callers, call this
 * internal function. A non-null reserveCode is used unchanged, and options are always null on this
 * path.
 */
@PublishedApi
internal fun startForResult(activity: FragmentActivity, intent: Intent, reserveCode: Int?, callback: (Intent) -> Unit): LambdaHolder<Intent> =
        activity.emptyFragment().startActivityForResult(reserveCode ?: nextRequestCode(), intent, null, callback)
