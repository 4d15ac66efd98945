/*
 * Configures a WebView whose own client tracks page loading, fades a loading view in and out,
 * notifies listeners, and decides per URL whether navigation is allowed. loadWithAuthorizedUrls
 * replaces the allowed-URL map before loading the main page. Each listener or view setter at once
 * reports the current state to what it was given. Loading starts out true before any page, so a
 * loading view or listener attached early shows the loading state until the first matching
 * onPageFinished.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.catalog.actions.AnimationBuilder

class TalrerelWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {

    private val webViewClient: LoadingWebViewClient = LoadingWebViewClient()

    /** The client that follows the page loads (read by the screens for its loading state). */
    val client: LoadingWebViewClient
        get() = webViewClient

    init {
        // JavaScript, DOM storage and the database API are enabled, and media playback waits for a
        // user gesture.
        setWebViewClient(webViewClient)
        setWebChromeClient(WebChromeClient())

        val settings = settings
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
    }

    fun disableDefaultNavigation() {
        webViewClient.defaultUrlLoading = false
    }

    /**
     * The main URL is stored with a null runnable, so it is allowed without running anything. An
     * entry in authorizedUrls with the same key replaces it with that entry's runnable.
     */
    fun loadWithAuthorizedUrls(mainUrl: String, authorizedUrls: Map<String, Runnable?>) {
        webViewClient.authorizedUrls.clear()
        webViewClient.authorizedUrls[mainUrl] = null
        webViewClient.authorizedUrls.putAll(authorizedUrls)
        loadUrl(mainUrl)
    }

    fun setLoadingListener(loadingListener: LoadingListener) {
        webViewClient.loadingListener = loadingListener
        loadingListener.onLoadingChanged(webViewClient.loading)
    }

    fun setLoadingView(loadingView: View) {
        webViewClient.loadingView = loadingView
        webViewClient.updateLoadingView()
    }

    fun setPageChangeListener(pageChangeListener: PageChangeListener) {
        webViewClient.pageChangeListener = pageChangeListener
        // onPageVisible is called at once, even if no page has been committed yet.
        pageChangeListener.onPageVisible()
    }

    /**
     * Reports the view as a text editor, so input method handling treats it as one.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    /**
     * Shared state is loading, which follows onPageStarted and onPageFinished, and currentUrl, the
     * URL of the last started page. Keys in authorizedUrls must match the requested URL string
     * exactly.
     */
    class LoadingWebViewClient : WebViewClient() {
        var loadingView: View? = null
        var loadingListener: LoadingListener? = null
        var pageChangeListener: PageChangeListener? = null

        var loading = false
            private set

        /** The page's buttons are usable once no page is loading. */
        val isEnabled: Boolean
            get() = !loading
        val authorizedUrls: MutableMap<String, Runnable?>
        var defaultUrlLoading = true
        var currentUrl: String

        init {
            authorizedUrls = LinkedHashMap()
            currentUrl = ""
            // loading starts false, so this call changes it to true. No listener is set yet, so
            // only the empty loading view update runs.
            setLoading(true)
        }

        fun setLoading(loading: Boolean) {
            // Listeners are told only on an actual change, but the loading view animation is
            // restarted on every call.
            val isChanging = this.loading != loading
            this.loading = loading
            updateLoadingView()
            if (isChanging && loadingListener != null) {
                loadingListener!!.onLoadingChanged(this.loading)
            }
        }

        /**
         * The return value follows shouldOverrideUrlLoading: true cancels the navigation. For
         * example, with default navigation on and an unlisted URL, this returns true and the page
         * is not loaded.
         */
        fun handleAuthorizedUrl(url: String): Boolean {
            // Unlisted URLs are overridden while default navigation is on (disableDefaultNavigation
            // lets them load). Listed URLs always load in the WebView, and their runnable runs first.
            var override = defaultUrlLoading
            if (authorizedUrls.containsKey(url)) {
                override = false
                val runnable = authorizedUrls[url]
                runnable?.run()
            }
            return override
        }

        fun updateLoadingView() {
            val view = loadingView
            if (view != null) {
                // Any running animation on the view is cancelled before the fade starts, so quick
                // loading changes do not leave two fades competing.
                ViewUtils.cancelPendingAnimation(view)
                val animation =
                    if (loading) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
                AnimationBuilder(view, animation, null).start()
            }
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            super.onPageCommitVisible(view, url)

            if (pageChangeListener != null) {
                pageChangeListener!!.onPageVisible()
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // Only a finish for the most recently started URL ends loading. A late finish for an
            // earlier page that arrives after a newer onPageStarted leaves loading true.
            if (currentUrl == url) {
                setLoading(false)
                if (pageChangeListener != null) {
                    pageChangeListener!!.onLoadingFinished()
                }
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            currentUrl = url
            setLoading(true)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleAuthorizedUrl(url)
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            return handleAuthorizedUrl(url)
        }
    }

    interface LoadingListener {
        fun onLoadingChanged(loading: Boolean)
    }

    interface PageChangeListener {
        fun onPageVisible()
        fun onLoadingFinished()
    }
}
