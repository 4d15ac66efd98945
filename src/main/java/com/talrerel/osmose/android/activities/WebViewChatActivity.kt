/*
 * Shows the flavor-specific chat URL in a web view with a loading indicator and closes when the
 * surrounding background is tapped. Orientation is applied before super.onCreate, and the web view
 * is loaded with an empty map of URL callbacks.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.configurator3.applyOrientation
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientation(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_chat_activity)
        findViewById<View>(R.id.webview_background).setOnClickListener {
            // Tapping outside the web view behaves like the back key and closes the screen.
            super.onBackPressed()
        }
        val view = findViewById<TalrerelWebView>(R.id.webview)
        view.loadWithAuthorizedUrls(getFlavorString(R.string.chat_url), LinkedHashMap())
        val loadingView = findViewById<View>(R.id.webview_loading)
        // The loading view is attached after the load has started.
        view.setLoadingView(loadingView)
    }
}
