/*
 * Menu dialog at the bottom of the screen. init fixes the layout at full width and bottom gravity,
 * and setMenus fills base_menus with one inflated text row per string.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.R

/**
 * A list of menu texts at the bottom of the screen; a tap hands the text to the click.
 */
class MenuDialog(context: Context) : Dialog(context, R.style.base_dialog) {

    init {
        setContentView(R.layout.base_dialog_menu)
        // Set after setContentView, so the window spans the screen width and only wraps its
        // height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    fun setMenus(menus: List<String>, click: (String) -> Unit) {
        val layout = findViewById<LinearLayout>(R.id.base_menus)
        // Clearing first lets setMenus be called again without stacking rows. A tap only calls
        // click, so closing the dialog is left to it.
        layout.removeAllViews()
        menus.forEach { menu ->
            val item = LayoutInflater.from(context).inflate(R.layout.base_item_menu, layout, false) as TextView
            item.text = menu
            item.setOnClickListener { click(menu) }
            layout.addView(item)
        }
    }
}
