/*
 * Displays a titled web page inside the drawer layout, with its own previous and next buttons and
 * back-key handling for the page history. onCreate needs the title and URL extras, inflates the
 * page layout into the content frame and loads the URL. It registers a page-change listener that
 * refreshes the buttons' enabled state each time a page becomes visible. The webView field is
 * shared by the button listeners, that page listener and onKeyDown.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.drawer.BaseActivity
import d.a.a.a.o.model.NavigationItem
import app.configurator3.applyOrientation
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewClassicActivity : BaseActivity() {

    /**
     * Set once in onCreate; the click listeners and onKeyDown reach it through safe calls.
     */
    var webView: TalrerelWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientation()
        super.onCreate(savedInstanceState)

        // Both extras are required; if either is missing, creation throws instead of showing an
        // empty page.
        val title = intent.getStringExtra("WebViewTitle") ?: throw IllegalArgumentException("Cannot display a webview activity without a title")
        val url = intent.getStringExtra("WebViewUrl") ?: throw IllegalArgumentException("Cannot display a webview activity without an url")
        // The toolbar title is cleared because the page title is shown in the webview_title view
        // instead.
        setTitle("")
        // Add the webView layout
        val content = findViewById<ViewGroup>(R.id.content_frame)
        // attachToRoot is true, so the inflated layout is added straight into content_frame.
        layoutInflater.inflate(R.layout.webview_classic_activity, content, true)

        (findViewById<TalrerelTextView>(R.id.webview_title))?.apply {
            text = title
        }

        webView = findViewById(R.id.webview)
        val webViewPrevious = findViewById<TalrerelImageButton>(R.id.webview_previous).apply {
            setOnClickListener { webView?.goBack() }
        }
        val webViewNext = findViewById<TalrerelImageButton>(R.id.webview_next).apply {
            setOnClickListener { webView?.goForward() }
        }

        webView!!.let {
            it.loadWithAuthorizedUrls(url, LinkedHashMap())
            it.disableDefaultNavigation()
            val loadingView = findViewById<View>(R.id.webview_loading)
            it.setLoadingView(loadingView)
            it.setPageChangeListener(object : TalrerelWebView.PageChangeListener {
                override fun onPageVisible() {
                    // Recomputed on each visible page. For example, on the first page canGoBack()
                    // is false, so previous is disabled, and after following one link it becomes
                    // enabled.
                    webViewPrevious.isEnabled = webView!!.canGoBack()
                    webViewNext.isEnabled = webView!!.canGoForward()
                }

                override fun onLoadingFinished() {}
            })
        }
    }

    override fun onStart() {
        currentNavigationItem = NavigationItem.findByType(NavigationItem.ItemType.WEB_LINK)
        super.onStart()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key steps back through the page history while there is any. Only after that
        // does it fall through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView?.canGoBack() == true) {
            webView?.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
