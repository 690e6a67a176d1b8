/*
 * Opens a screen whose title bar shows a caption from the intent, and whose WebView either loads
 * the content as a url or renders it as html text. start packs the title, content and isHtml flag
 * as extras, and onCreate reads them back by the same keys.
 */
package com.base.library.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.base.library.R

/**
 * A title bar over a WebView that shows a page by url, or html text.
 */
class WebUI : FullActionBarUI() {

    companion object {
        fun start(context: Context, title: String?, content: String?, isHtml: Boolean = false) {
            context.startActivity(
                Intent(context, WebUI::class.java)
                    .putExtra("title", title)
                    .putExtra("content", content)
                    .putExtra("isHtml", isHtml)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultFullBarBg(android.R.color.white, R.layout.base_ui_web)
        setNightStatus()
        titleHelper.showBack(true)
        titleHelper.showTitle(true, intent.getStringExtra("title"))
        val webView = findViewById<WebView>(R.id.base_webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // Missing content becomes an empty string, so the url or html load gets empty text rather
        // than null.
        val content = intent.getStringExtra("content") ?: ""
        if (intent.getBooleanExtra("isHtml", false)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        } else {
            webView.loadUrl(content)
        }
    }
}
