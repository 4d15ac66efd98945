/*
 * Shows any page, with its title and address taken from the fragment arguments WebViewTitle and
 * WebViewUrl, in the same layout the cart view uses. onCreateView reads both arguments, wires the
 * arrow buttons and the web view, registers this fragment as page listener and starts the load.
 * onPageVisible then keeps the arrows in step with the history. Unlike the cart view it injects no
 * JavaScript. isEnabled steps back through history before it removes the fragment.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.showcase.BaseContent
import app.ralralix.actions.OpenSimpleWebViewAction
import app.ar.visualization.CloseTitleBar
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelWebView
import java.util.LinkedHashMap
import java.util.Objects

class WebViewSimple : BaseFragment<WebViewSimple.SimpleHolder>(), TalrerelWebView.PageChangeListener {

    inner class SimpleHolder(root: View) : BaseContent(root) {
        val webView: TalrerelWebView by lazy {
            findView(R.id.webview)
        }
        val closeTitleBar: CloseTitleBar by lazy {
            // Reuses the cart layout's title container id, because this fragment inflates
            // fragment_webview_cart.
            CloseTitleBar(findView(R.id.fragment_webview_cart_close_title_container), OpenSimpleWebViewAction(this@WebViewSimple))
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

    override fun onPageVisible() {
        this.withView {
            this.previousButton.isEnabled = webView.canGoBack()
            this.nextButton.isEnabled = webView.canGoForward()
        }
    }

    override fun createViewHolder(root: View): SimpleHolder = SimpleHolder(root)

    /**
     * Goes back one page if possible and otherwise removes the fragment found under the simple
     * tag; it always returns true.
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
            removeSimpleFragment(requireActivity())
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflateView(inflater, container, savedInstanceState, R.layout.fragment_webview_cart).also {
            withView {
                // requireArguments throws if the fragment has no arguments bundle. A missing title
                // or URL then throws IllegalArgumentException, with the title checked first and
                // before any view is wired.
                val title: String? = requireArguments().getString("WebViewTitle")
                val url: String? = requireArguments().getString("WebViewUrl")
                if (title == null)
                    throw IllegalArgumentException("Cannot display a webview without a title")
                if (url == null)
                    throw IllegalArgumentException("Cannot display a webview without an url")
                this.previousButton.setOnClickListener { webView.goBack() }
                this.nextButton.setOnClickListener { webView.goForward() }
                this.webView.apply {
                    disableDefaultNavigation()
                    setLoadingView(this@withView.findView(R.id.webview_loading))
                    setPageChangeListener(this@WebViewSimple)
                    loadWithAuthorizedUrls(url, LinkedHashMap())
                }
                this.closeTitleBar.setContentShown(true, false)
                this.closeTitleBar.setTitle(title, false)
            }
        }

    /**
     * Nothing is injected when a page finishes loading.
     */
    override fun onLoadingFinished() = Unit

    companion object {
        /**
         * Removes the fragment tagged webview_simple_fragment_tag with a slide-down animation, or
         * does nothing when none is found.
         */
        fun removeSimpleFragment(activity: FragmentActivity) {
            activity.supportFragmentManager.findFragmentByTag("webview_simple_fragment_tag")?.let {
                activity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    .remove(it).commit()
            }
        }
    }
}
