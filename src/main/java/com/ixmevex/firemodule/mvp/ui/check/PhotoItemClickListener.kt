/*
 * Handles taps on a photo grid. The cell whose data is the literal "add" asks for camera and
 * storage permission, then opens the camera with request code 53. Any other cell holds an image
 * source, which opens in ImageViewPreviewActivity with a shared-element transition from its
 * main_image view.
 */
package com.ixmevex.firemodule.mvp.ui.check

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import com.ixmevex.basemodule.mvp.ui.common.ImageViewPreviewActivity
import com.ixmevex.basemodule.widget.GridLayoutWidget
import com.ixmevex.firemodule.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import com.draleno.library.adapter.base.BaseQuickAdapter

class PhotoItemClickListener(
    private val widget: GridLayoutWidget,
    private val activity: CheckAddActivity
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // position indexes the adapter data directly, and !! requires that data to be non-null.
        val url = widget.mAdapter?.data!![position]
        // The "add" cell takes a new photo, any other cell opens the preview
        if (url == "add") {
            RxPermissions(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    // RxPermissions emits true only when every requested permission is granted. On
                    // denial nothing happens.
                    if (it) {
                        // The captured image is delivered back to the activity under request code
                        // 53.
                        PictureSelector.create(activity)
                            .openCamera(PictureMimeType.ofImage())
                            .forResult(53)
                    }
                }
        } else {
            // Replaces all system UI visibility flags with LAYOUT_STABLE alone before the preview
            // starts.
            activity.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            val intent = Intent(activity, ImageViewPreviewActivity::class.java)
            // The preview receives a one-item list holding just the tapped source.
            intent.putExtra("source", arrayListOf(widget.mAdapter?.data!![position]))
            // "share_photo" is the transition name that pairs this cell's image with the preview's
            // shared view.
            val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                view!!.findViewById<View>(R.id.main_image),
                "share_photo"
            ).toBundle()
            activity.startActivity(intent, bundle)
        }
    }
}
