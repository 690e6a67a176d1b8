/*
 * A full-screen image viewer. start wraps a list of image paths and a starting index in a
 * Serializable holder and sends it as an intent extra. onCreate reads it back and builds a
 * ViewPager whose adapter makes one zoomable PhotoView per path, loaded through GlideUtil. A page
 * listener keeps a "current/total" counter in tvNum up to date. Tapping any image closes the
 * screen.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.base.library.ui.FullUI
import com.base.library.utils.GlideUtil
import com.bm.library.PhotoView
import com.solvanex.fluentanswer.R
import kotlinx.android.synthetic.main.ui_preview.*
import java.io.Serializable

class PreviewUI : FullUI() {

    private var bean: PreviewList? = null

    /**
     * Must be Serializable because it travels inside the Intent extra; position is a 0-based index
     * into imagePaths.
     */
    private class PreviewList(val imagePaths: List<String>, val position: Int = 0) : Serializable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_preview)

        setDayStatus()
        bean = intent.getSerializableExtra(data) as PreviewList
        // The counter is hidden when there are zero or one paths.
        bean?.let { bean ->
            if (bean.imagePaths.size <= 1) {
                tvNum.visibility = View.GONE
            }

            // Sets a 15dp gap between pages, converted to pixels; for example, density 2.0 gives
            // 30px.
            viewPager.pageMargin = (15 * resources.displayMetrics.density).toInt()
            viewPager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return bean.imagePaths.size
                }

                // Pages are created on demand. The returned PhotoView is the key object that
                // isViewFromObject compares and destroyItem later removes.
                override fun instantiateItem(container: ViewGroup, i: Int): Any {
                    val view = PhotoView(this@PreviewUI)
                    view.enable()
                    view.scaleType = ImageView.ScaleType.FIT_CENTER
                    GlideUtil.load(this@PreviewUI, bean.imagePaths[i], view)
                    container.addView(view)
                    // A tap on any page finishes the activity.
                    view.setOnClickListener { finish() }
                    return view
                }

                override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
                    container.removeView(obj as View)
                }

                override fun isViewFromObject(view: View,obj: Any): Boolean {
                    return view == obj
                }
            }

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(i: Int) {
                    // The counter is 1-based, so selecting index 2 of 5 shows "3/5".
                    tvNum.text = String.format("%s/%s", i + 1, viewPager.adapter?.count)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // The adapter is already attached, so the pager can jump straight to the requested
            // page.
            viewPager.currentItem = bean.position
            // The counter for the starting page is written directly, in the same 1-based format as
            // onPageSelected.
            tvNum.text = String.format("%s/%s", bean.position + 1, bean.imagePaths.size)
        }
    }

    companion object {
        /**
         * The extra key is private, so only start builds the intent this screen reads.
         */
        private const val data = "data"

        fun start(context: Context, imagePaths: List<String>, position: Int = 0) {
            context.startActivity(Intent(context, PreviewUI::class.java).apply {
                putExtra(PreviewUI.data, PreviewList(imagePaths, position))
            })
        }
    }
}
