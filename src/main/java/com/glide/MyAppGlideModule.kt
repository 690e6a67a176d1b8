/*
 * Registers the app's generated Glide API and turns off manifest module parsing.
 */
package com.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * 自定义的AppGlideModule 使用GlideApp
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
{
    override fun isManifestParsingEnabled() = false
}
