/*
 * Subclasses implement onDisplayImage to load one item into one cell; the grid reaches it through
 * the internal displayImage.
 */
package com.solvanex.fluentanswer.view

import android.content.Context
import android.widget.ImageView

/**
 * Loads each image of a NineGridImageView.
 */
abstract class NineGridImageViewAdapter<T> {

    protected abstract fun onDisplayImage(context: Context, imageView: ImageView, t: T)

    internal fun displayImage(context: Context, imageView: ImageView, t: T) {
        onDisplayImage(context, imageView, t)
    }
}
