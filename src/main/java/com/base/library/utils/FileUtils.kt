/*
 * init must run before any cache call, since root is lateinit. getSdCache creates the folder on
 * each call. File kinds are told from the lower-cased extension.
 */
package com.base.library.utils

import android.content.Context
import java.io.File

/**
 * Cache folders under the app's external cache (its internal cache when there is none), and file
 * kinds told by extension.
 */
object FileUtils {
    private lateinit var root: File
    private val videos = setOf("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "webm", "m4v")
    private val audios = setOf("mp3", "wav", "aac", "amr", "m4a", "ogg", "flac", "wma")

    fun init(context: Context) {
        root = context.externalCacheDir ?: context.cacheDir
    }

    fun getNIM() = "nim"

    fun getTHUMB() = "thumb"

    fun getSdCache(dir: String) = File(root, dir).apply { mkdirs() }

    fun getSdCacheFilePath(dir: String, name: String): String = File(getSdCache(dir), name).path

    fun getFileOrDirSize(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { getFileOrDirSize(it) } ?: 0 else file.length()

    fun isVideoFile(path: String?) = extension(path) in videos

    fun isAudioFile(path: String?) = extension(path) in audios

    /**
     * A path without a dot gives an empty extension, which matches neither set; null stays null.
     */
    private fun extension(path: String?) = path?.substringAfterLast('.', "")?.lowercase()
}
