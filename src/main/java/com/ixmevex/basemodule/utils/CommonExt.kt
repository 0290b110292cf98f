/*
 * Small helpers for showing optional text and opening the phone dialer, callable from Kotlin as
 * extensions and from Java as static functions.
 */
package com.ixmevex.basemodule.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Whether a value is worth showing: not null and not blank. */
fun isShow(value: String?): Boolean = !value.isNullOrBlank()

/** The value, or "无" when there is nothing to show. */
fun String?.showOrNone(): String = if (isShow(this)) this!! else "无"

/** Opens the dialer with the number filled in. */
fun skipToDialActivity(context: Context, phone: String?) {
    // A null phone gives tel: with no number, so the dialer opens empty; ACTION_DIAL only fills
    // the number in and places no call.
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}"))
    // NEW_TASK lets a non-Activity context, such as the application, start the dialer.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * The extension compiles to the same static signature as the function above, so it needs its own
 * JVM name.
 */
@JvmName("skipToDial")
fun Context.skipToDialActivity(phone: String?) = skipToDialActivity(this, phone)
