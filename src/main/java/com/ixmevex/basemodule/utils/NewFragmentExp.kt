/*
 * Builds a fragment of the reified type, copying the key–value pairs into a Bundle passed to
 * Fragment.instantiate.
 */
package com.ixmevex.basemodule.utils

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

inline fun <reified F : Fragment> Context.newFragment(vararg args: Pair<String, Any?>): F {
    val bundle = Bundle()
    args.forEach {
        val k = it.first
        val v = it.second
        // Only String, Serializable and Int values are stored, and anything else, including null,
        // is dropped. String is tested first, so strings go through putString.
        when (v) {
            is String -> {
                bundle.putString(k, v)
            }
            is Serializable -> {
                bundle.putSerializable(k, v)
            }
            is Int -> {
                bundle.putInt(k, v)
            }
        }
    }
    return Fragment.instantiate(this, F::class.java.name, bundle) as F
}
