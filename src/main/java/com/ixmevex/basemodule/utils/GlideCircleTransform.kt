/*
 * Glide calls transform to produce the circular bitmap, and uses updateDiskCacheKey, equals and
 * hashCode to decide whether a cached result can be reused. All three depend only on the constant
 * ID, so every instance counts as the same transformation and cached results are shared across
 * instances.
 */
package com.ixmevex.basemodule.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation that crops an image to a circle (avatars).
 */
class GlideCircleTransform : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is GlideCircleTransform

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.ixmevex.basemodule.utils.GlideCircleTransform"
    }
}
