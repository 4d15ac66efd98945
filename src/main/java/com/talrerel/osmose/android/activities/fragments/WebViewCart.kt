/*
 * Shows a purchase page in an in-app web view and, after the first page has loaded, calls a
 * JavaScript function on it with the project's recap title. The page and the function name are
 * both chosen from AppController.quote. The two JS web form types use flavor strings, and every
 * other type uses the cart URL from recapTypes. onCreateView wires the arrow buttons and registers
 * this fragment as page listener, so the web view drives onLoadingFinished and onPageVisible.
 * isEnabled steps back through history and removes the fragment when there is none left.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.showcase.BaseContent
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import app.ralralix.actions.OpenCartWebViewAction as OpenCartAction
import app.ar.visualization.CloseTitleBar
import app.recap.RecapCartUrl
import app.project.capture.ProjectOutputType
import app.crash.report.CrashReport
import app.controller2.AppController
import app.configurator3.getFlavorString as getContentString
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelWebView
import java.util.LinkedHashMap
import java.util.Objects

class WebViewCart : BaseFragment<WebViewCart.CartHolder>(), TalrerelWebView.PageChangeListener {
    /**
     * Set after the first injection and never cleared, so the JavaScript call runs at most once
     * per fragment instance, even when later pages load.
     */
    private var jsInjected: Boolean = false

    inner class CartHolder(root: View) : BaseContent(root) {
        val webView: TalrerelWebView by lazy {
            findView(R.id.webview)
        }
        val closeTitleBar: CloseTitleBar by lazy {
            CloseTitleBar(findView(R.id.fragment_webview_cart_close_title_container), OpenCartAction(this@WebViewCart))
        }
        val previousButton: TalrerelImageButton by lazy {
            findView(R.id.webview_previous)
        }
        val nextButton: TalrerelImageButton by lazy {
            findView(R.id.webview_next)
        }

        override fun onCreate2(savedInstanceState: Bundle?) {
            closeTitleBar.onCreate2(savedInstanceState)
        }

        override fun onRelease() {
            Objects.requireNonNull(closeTitleBar)
        }
    }

    /**
     * Computed once, on first read. A blank flavor link becomes null, and onCreateView then shows
     * an error instead of loading. For other types, recapTypes must be a RecapCartUrl or the cast
     * throws.
     */
    private val cartUrl: String? by lazy {
        // The JS web forms use the web form link instead of the cart url
        when (AppController.quote) {
            ProjectOutputType.WEBVIEW_JS_FORM, ProjectOutputType.WEBVIEW_JS_FORM_WITH_PHOTO -> {
                getFlavorString(R.string.web_form_js_link).takeIf { it.isNotBlank() }
            }
            else -> (AppController.recapTypes as RecapCartUrl).cartUrl
        }
    }

    /**
     * Must follow the same split as cartUrl, so the JS function name matches the page that was
     * loaded.
     */
    private val jsFunctionName: String by lazy {
        when (AppController.quote) {
            ProjectOutputType.WEBVIEW_JS_FORM, ProjectOutputType.WEBVIEW_JS_FORM_WITH_PHOTO -> getFlavorString(R.string.web_form_js_function)
            else -> getFlavorString(R.string.web_cart_js_function)
        }
    }

    /**
     * Both controller and targetedController must be set, and the tab must be a SenderController;
     * otherwise the !! or the cast throws.
     */
    override fun onLoadingFinished() {
        if (jsInjected) return
        this.withView {
            // The title is escaped backslashes first, then quotes, so O'B\x becomes O\'B\\x.
            // Escaping quotes first would let the backslash step double the backslashes just
            // added.
            val titleProject = (controller!!.getTab(targetedController!!) as SenderController).recapTitle
            // Escape the title so it stays inside the JS string literal
            val escapedTitle = titleProject?.replace("\\", "\\\\")?.replace("'", "\\'")
            //Call the Js function for the Website
            webView.evaluateJavascript("javascript:$jsFunctionName('$escapedTitle')", null)
            //var to not called multiple times.
            jsInjected = true
        }
    }

    /**
     * Enables each arrow only when the history allows that move; on the first page, for example,
     * previous is disabled.
     */
    override fun onPageVisible() {
        withView {
            this.previousButton.isEnabled = webView.canGoBack()
            this.nextButton.isEnabled = webView.canGoForward()
        }
    }

    override fun createViewHolder(root: View): CartHolder = CartHolder(root)

    /**
     * Goes back one page when the web view has history and otherwise removes the cart fragment. It
     * returns true in both cases.
     */
    override fun isEnabled(): Boolean {
        val wentBack = withViewHolder({ false }) {
            if (webView.canGoBack()) {
                webView.goBack()
                true
            } else {
                false
            }
        }
        if (!wentBack) {
            removeCartFragment(requireActivity())
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflateView(inflater, container, savedInstanceState, R.layout.fragment_webview_cart).also {
        withView {
            val url = cartUrl
            // With no URL only the error is shown, and the buttons, listener and load are all
            // skipped, so no page callbacks arrive.
            if (url == null) {
                controller!!.showError(
                    CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, IllegalArgumentException("No cart url to display."))
                )
            } else {
                this.previousButton.setOnClickListener { webView.goBack() }
                this.nextButton.setOnClickListener { webView.goForward() }
                this.webView.apply {
                    disableDefaultNavigation()
                    setLoadingView(this@withView.findView(R.id.webview_loading))
                    // The listener is registered before the load starts, so the first page's
                    // callbacks reach this fragment.
                    setPageChangeListener(this@WebViewCart)
                    loadWithAuthorizedUrls(url, LinkedHashMap())
                }
                this.closeTitleBar.setContentShown(true, false)
                this.closeTitleBar.setTitle(getContentString(R.string.buy), false)
            }
        }
    }

    companion object {
        /**
         * Only a fragment added under this tag is found and slid out; if there is none, nothing
         * happens.
         */
        fun removeCartFragment(activity: FragmentActivity) {
            activity.supportFragmentManager.findFragmentByTag("webview_cart_fragment_tag")?.let {
                activity
                    .supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    .remove(it).commit()
            }
        }
    }

}
