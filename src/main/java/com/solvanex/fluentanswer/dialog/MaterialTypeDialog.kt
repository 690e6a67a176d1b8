/*
 * Shows a bottom sheet for picking a material type: image, video or audio. Each type button passes
 * its constant to onClick and then cancels the sheet, and the cancel button only cancels. The
 * overridden show asks for phone-state and storage permissions first and displays the sheet only
 * from the granted callback.
 */
package com.solvanex.fluentanswer.dialog

import android.Manifest
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI
import com.solvanex.fluentanswer.R
import kotlinx.android.synthetic.main.dialog_material_type.*

class MaterialTypeDialog(val baseUi: BaseUI, val onClick:(String) -> Unit) : Dialog(baseUi, R.style.dialog_bottom)
{
    // These strings are the only values onClick ever receives.
    companion object
    {
        const val Image = "Image"
        const val Video = "Video"
        const val Audio = "Audio"
    }

    init
    {
        val inflater = LayoutInflater.from(baseUi)
        val view = inflater.inflate(R.layout.dialog_material_type, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Zero padding and full width let the sheet span the bottom edge.
        window?.decorView?.setPadding(0, 0, 0, 0)

        window?.attributes?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.BOTTOM

            window?.let { w ->
                w.attributes = it
            }?:throw NullPointerException()
        }

        setCanceledOnTouchOutside(true)

        setContentView(view)

        btnImage.setOnClickListener {
            onClick(Image)
            // cancel, not dismiss, so any cancel listener also runs.
            cancel()
        }

        btnVideo.setOnClickListener {
            onClick(Video)
            cancel()
        }

        btnAudio.setOnClickListener {
            onClick(Audio)
            cancel()
        }

        btnCancel.setOnClickListener {
            cancel()
        }
    }

    // Callers use show as usual, but it does not display the sheet directly. This handler
    // overrides only onGranted.
    override fun show() {
        val perms = arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // Only show the dialog once the permissions are granted
        baseUi.requestPermission(perms, object : PermissionHandler()
        {
            override fun onGranted() {
                // This calls Dialog.show directly; calling this.show here would just start another
                // permission request.
                super@MaterialTypeDialog.show()
            }
        })

    }

}
