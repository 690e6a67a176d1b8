/*
 * Welcome screen that asks for storage and phone-state permissions before the app continues. If
 * they are granted, it opens AppHomeUI and finishes itself. On a denial or a never-ask answer, it
 * shows a dialog that can only be confirmed, which sends the user to the system settings page for
 * this app. The nested WelcomeAdapter builds image pages for a ViewPager, and its last page leads
 * on to LoginUI.
 */
package com.solvanex.fluentanswer.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.base.library.dialog.MessageDialog
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI
import com.base.library.utils.PreferenceUtils
import com.solvanex.fluentanswer.R

class WelcomeUI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_welcome)
        requestPermission(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            ),
            object : PermissionHandler() {
                // The welcome screen moves on only from this callback. Calling finish() after
                // starting AppHomeUI removes the welcome screen from the back stack, so Back from
                // the home screen does not return here.
                override fun onGranted() {
                    val viewPager = findViewById<ViewPager>(com.base.library.R.id.viewPager)
                    PreferenceUtils.getPrefBoolean(this@WelcomeUI, "isFirst", true)
                    AppHomeUI.startUI(this@WelcomeUI)
                    finish()
                }

                override fun onDenied() {
                    showNoPermissionDialog()
                }

                // Handled the same way as a plain denial: the user is shown the dialog that points
                // to the settings page.
                override fun onNeverAsk(): Boolean {
                    showNoPermissionDialog()
                    return true
                }
            })
    }
    /**
     * Each page is a new ImageView with one drawables entry as its background. The view itself is
     * the page object, which isViewFromObject checks by identity.
     */
    internal class WelcomeAdapter(val context: Context) : PagerAdapter() {
        private val drawables: IntArray = intArrayOf()

        override fun getCount(): Int {
            return drawables.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            imageView.setBackgroundResource(drawables[position])
            // Only the last page reacts to a click. It stores isFirst as false, opens LoginUI and
            // finishes the host, so context must be an Activity or the cast throws.
            if (position == drawables.size - 1) {
                imageView.setOnClickListener {
                    PreferenceUtils.setPrefBoolean(context, "isFirst", false)
                    val intent = Intent(context, LoginUI::class.java)
                    context.startActivity(intent)
                    (context as Activity).finish()
                }
            }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        }
    }


    /**
     * The dialog has no cancel button. Its confirm builds a package: URI from this app's package
     * name, opens the system app-details page with it and then finishes this screen.
     */
    private fun showNoPermissionDialog() {
        MessageDialog(this).setNoCancelStyle()
            .setMessage("在设置-应用程序 开启存储，电话权限，以保证功能的正常使用")
            .setConfirmClick(View.OnClickListener {
                val packageURI: Uri = Uri.parse("package:${packageName}")
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    packageURI
                )
                startActivity(intent)
                finish()
            }).show()
    }
}
