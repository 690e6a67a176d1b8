/*
 * Loads an image url into an ImageView through Glide in one of four shapes: as is, rounded,
 * circular, or circular over a default avatar.
 */
package com.base.library.utils

import android.content.Context
import android.widget.ImageView
import com.base.library.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtil {
    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Centre-cropped, with corners of radius dp. */
    fun loadRound(context: Context, url: String?, imageView: ImageView, radius: Float) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image; e.g.
        // a radius of 8 dp at density 2 gives 16 px.
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(DisplayUtil.dp2px(radius))).into(imageView)
    }

    fun loadCircle(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).circleCrop().into(imageView)
    }

    /** The default avatar shows while loading and where there is no picture. */
    fun loadAvatar(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).placeholder(R.drawable.avatar_default).circleCrop().into(imageView)
    }
}
