/*
 * Runs activity-result and runtime-permission requests for its activity. Each request keeps a
 * LambdaHolder under its request code in resultHolder or permissionHolder until the matching
 * result override takes it out and calls it.
 */
package com.ixmevex.basemodule.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * 空Fragment 用来替代权限申请，activity结果回调等功能
 */
class EmptyFragment : Fragment() {

    internal fun startActivityForResult(
            requestCode: Int,
            intent: Intent,
            options: Bundle? = null,
            callback: (Intent) -> Unit
    ): LambdaHolder<Intent> {
        // The holder is stored before launching so the result override can find it. Reusing a
        // requestCode replaces the earlier holder.
        val holder = LambdaHolder(callback)
        resultHolder.put(requestCode, holder)
        startActivityForResult(intent, requestCode, options)
        return holder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Removing the holder means each request is answered at most once, and an unknown code
        // leaves holder null so nothing runs.
        @Suppress("UNCHECKED_CAST")
        val holder = resultHolder[requestCode] as LambdaHolder<Intent>?
        resultHolder.remove(requestCode)
        holder?.run {
            before()
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A RESULT_OK with no data still reaches onSuccess with an empty Intent, so
                    // this callback never gets null.
                    onSuccess(data ?: Intent())
                }
                Activity.RESULT_CANCELED -> {
                    onCanceled()
                }
                else -> onDefined(data)
            }
        }
    }

    internal fun requestPermissions(
            requestCode: Int,
            permissions: Array<String>,
            onRequestDone: (Unit) -> Unit
    ): LambdaHolder<Unit> {
        val holder = LambdaHolder<Unit>(onRequestDone)
        // On API 22 and below, permissions are granted at install. So, as when every permission is
        // already granted, success is reported at once with no system request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || checkPermissions(*permissions)) {
            holder.onSuccess(Unit)
        } else {
            permissionHolder.put(requestCode, holder)
            requestPermissions(permissions, requestCode)
        }
        return holder
    }

    private fun checkPermissions(vararg permissions: String): Boolean {
        return permissions.all {
            ActivityCompat.checkSelfPermission(requireActivity(), it) == PackageManager.PERMISSION_GRANTED
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val holder = permissionHolder[requestCode] as LambdaHolder<Unit>
        permissionHolder.remove(requestCode)
        // Empty arrays arrive when the request is interrupted, and the holder is then dropped
        // without any callback.
        if (permissions.isEmpty() && grantResults.isEmpty()) {
            return  // 空回调，不处理
        }
        // 获取被拒绝的权限列表
        ArrayList(grantResults.indices.filter { index ->
            grantResults[index] != PackageManager.PERMISSION_GRANTED
        }.map { permissions[it] })
                .apply {
                    // For example, CAMERA granted and RECORD_AUDIO denied gives the list
                    // [RECORD_AUDIO] and onDenied. An all-granted result gives an empty list and
                    // onSuccess.
                    if (isEmpty()) {
                        holder.onSuccess(Unit)
                    } else {
                        holder.onDenied(this)
                    }
                }
    }
}
