/*
 * Routes a scanned result by its content: a URL opens in WebUI, a string starting with "sunda"
 * opens a user's details, and anything else is shown as text.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.base.library.isUrl
import com.base.library.ui.WebUI
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI

class QrCodeResultUI : WhiteActionBarUI() {
    companion object{
        fun start(context : Context ,result : String){
            val intent = Intent(context , QrCodeResultUI::class.java)
            intent.putExtra("result", result)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_qrcode_result)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true , "结果")
        // The !! throws if the launching intent has no "result" extra.
        val result = intent.getStringExtra("result")!!
        val tvResult = findViewById<TextView>(R.id.tvResult)
        if(result.isUrl()){
            WebUI.start(this ,"详情" ,result)
            finish()
        } else {

            // take(5) returns the whole string when it is shorter, so short results fall through
            // to plain display without an exception.
            val page = result.take(5)
            if (page == "sunda") {

                // Everything after the five-character prefix becomes the id, so "sunda123" gives
                // id "123".
                val id = result.substring(5)
                UserDetailsUI.startUI(this, id, "1")
                finish() // 关闭当前页面
            } else {
                tvResult.text = result
            }
        }
    }
}
