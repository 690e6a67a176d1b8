// Stand-in for the image picker library (com.imagepicker): opens the system picker for images or videos
// through a transparent helper activity, copies what is picked into the app's cache and returns the file
// paths, after those already selected, in the "selectItems" extra of the caller's onActivityResult.
package com.imagepicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import java.io.File

fun Activity.showImagePicker(requestCode: Int, max: Int, selected: List<String?>? = null) =
    ImagePickerActivity.start(this, requestCode, "image/*", max, selected)

@JvmName("showImagePickerFor")
fun showImagePicker(activity: Activity, requestCode: Int, max: Int, selected: List<String?>? = null) =
    activity.showImagePicker(requestCode, max, selected)

fun Activity.showVideoPicker(requestCode: Int, max: Int) =
    ImagePickerActivity.start(this, requestCode, "video/*", max, null)

@JvmName("showVideoPickerFor")
fun showVideoPicker(activity: Activity, requestCode: Int, max: Int) = activity.showVideoPicker(requestCode, max)

class ImagePickerActivity : Activity() {
    private val selected by lazy { intent.getStringArrayListExtra(SELECTED) ?: ArrayList<String>() }
    private val count by lazy { intent.getIntExtra(MAX, 1) - selected.size }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        if (count < 1) return finish()
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .setType(intent.getStringExtra(MIME))
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
        try {
            startActivityForResult(pick, 1)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return finish()
        val clip = data.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
        Thread {
            val paths = ArrayList(selected)
            uris.take(count).forEachIndexed { i, uri -> runCatching { copy(uri, i) }.getOrNull()?.let { paths.add(it) } }
            runOnUiThread {
                setResult(RESULT_OK, Intent().putStringArrayListExtra("selectItems", paths))
                finish()
            }
        }.start()
    }

    private fun copy(uri: Uri, index: Int): String? {
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "bin"
        val file = File(File(cacheDir, "imagepicker").apply { mkdirs() }, "${System.currentTimeMillis()}_$index.$ext")
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return file.path
    }

    companion object {
        private const val MIME = "mime"
        private const val MAX = "max"
        private const val SELECTED = "selected"

        fun start(activity: Activity, requestCode: Int, mime: String, max: Int, selected: List<String?>?) {
            val intent = Intent(activity, ImagePickerActivity::class.java)
                .putExtra(MIME, mime)
                .putExtra(MAX, max)
                .putStringArrayListExtra(SELECTED, ArrayList(selected.orEmpty().filterNotNull()))
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
