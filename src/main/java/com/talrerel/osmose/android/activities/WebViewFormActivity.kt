/*
 * Shows a web form for a product link as a dismissable overlay and tracks the submission through
 * three states that drive two buttons. onCreate reads the product link extra, builds the view
 * holder, wires the buttons and the tap-outside close, then calls loadUrl. loadUrl loads the main
 * form URL plus the link's parameters, with callbacks for the success and failure URLs. Those
 * callbacks and every loading change reported by the web view go through updateState, which stores
 * the state and relabels, enables and animates both buttons. The holder is cleared in onDestroy,
 * after which updateState does nothing.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.showcase.BaseContent
import app.recap.RecapTypes
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import app.configurator3.applyOrientation
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.LoadingListener {
    /**
     * Cast to a non-null type, so a missing extra throws during creation.
     */
    private var parameters: RecapTypes.ProductLink? = null
    private var webViewHolder: ViewHolder? = null
    /**
     * Starts as IDLE; only loadUrl and updateState change it.
     */
    private var state: FormState = FormState.IDLE

    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientation(true)
        super.onCreate(savedInstanceState)
        parameters = intent.getSerializableExtra("WebFormParametersKey") as RecapTypes.ProductLink
        setContentView(R.layout.webview_form_activity)
        val rootView = findViewById<View>(R.id.webview_background)
        val webViewHolder = ViewHolder(rootView)
        // In FAILURE the primary button means retry: it reloads and returns to IDLE. In IDLE
        // (cancel) and SUCCESS (close) it leaves the screen.
        webViewHolder.primaryButton.setOnClickListener {
            if (state == FormState.FAILURE) {
                loadUrl()
                // loadUrl already set state to IDLE without touching the buttons; this call
                // relabels them.
                updateState(FormState.IDLE)
            } else {
                onBackPressed()
            }
        }
        webViewHolder.secondaryButton.setOnClickListener {
            onBackPressed()
        }
        with(webViewHolder.webView) {
            setLoadingView(webViewHolder.loadingView)
            setLoadingListener(this@WebViewFormActivity)
        }
        // For example, product "Chair" with colour "Red" gives the title "Chair - Red".
        webViewHolder.titleView.text = parameters!!.productName + " - " + parameters!!.colorName
        // Stored before loadUrl runs below, because loadUrl reaches the web view only through this
        // field.
        this.webViewHolder = webViewHolder
        (rootView.parent as View).setOnClickListener {
            onBackPressed()
        }
        loadUrl()
    }

    override fun onDestroy() {
        webViewHolder = null
        super.onDestroy()
    }

    private fun updateState(newState: FormState) {
        // Once onDestroy has cleared the holder, late callbacks return here without changing
        // state.
        val holder = webViewHolder ?: return
        state = newState
        val primaryText: String?
        val primaryEnable: Boolean
        val secondaryText: String?
        val secondaryEnable: Boolean
        when (newState) {
            FormState.IDLE -> {
                primaryText = holder.getFlavorString(android.R.string.cancel)
                primaryEnable = true
                secondaryText = null
                secondaryEnable = false
            }
            FormState.SUCCESS -> {
                primaryText = holder.getFlavorString(R.string.close)
                // Close is only enabled while the web view client reports itself enabled; the same
                // applies to Retry.
                primaryEnable = holder.webView.client.isEnabled
                secondaryText = null
                secondaryEnable = false
            }
            FormState.FAILURE -> {
                primaryText = holder.getFlavorString(R.string.retry)
                primaryEnable = holder.webView.client.isEnabled
                secondaryText = holder.getFlavorString(android.R.string.cancel)
                secondaryEnable = true
            }
            else -> throw IllegalArgumentException("Unsupported state : $state")
        }
        holder.primaryButton.text = primaryText
        holder.primaryButton.isEnabled = primaryEnable
        // The primary button fades in on every call, even when its label is unchanged.
        AnimationBuilder(holder.primaryButton, AnimationType.ALPHA_IN, null).start()
        holder.secondaryButton.text = secondaryText
        holder.secondaryButton.isEnabled = secondaryEnable
        // The secondary button fades out when it has no label (IDLE and SUCCESS) and fades in with
        // Cancel in FAILURE.
        AnimationBuilder(holder.secondaryButton, if (secondaryText == null) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN, null).start()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Reapplying the current state makes Close and Retry re-read the client's enabled flag
        // whenever loading starts or stops.
        updateState(state)
    }

    private fun loadUrl() {
        // Only the field is reset here; the button labels still show the previous state until
        // updateState runs.
        state = FormState.IDLE
        val onSuccess = object : Runnable {
            override fun run() {
                // The analytics event is sent only when the success URL is reached.
                Analytics.general.send(AnalyticsSink.EventAction.SEND_WEB_FORM)
                updateState(FormState.SUCCESS)
            }
        }
        val onFailure = object : Runnable {
            override fun run() {
                updateState(FormState.FAILURE)
            }
        }
        // Keys are the flavor's success and failure URLs, each mapped to the runnable that moves
        // the form to that state.
        val callbacks: MutableMap<String, Runnable> = LinkedHashMap()
        callbacks[getFlavorString(R.string.sender_webview_success_url)] = onSuccess
        callbacks[getFlavorString(R.string.sender_webview_failure_url)] = onFailure
        // The parameters are appended with no separator, so urlParameters must carry its own; for
        // example, main "…/form" with "?p=1" loads "…/form?p=1". Nothing loads if the holder is
        // already cleared.
        webViewHolder?.run { webView.loadWithAuthorizedUrls(getFlavorString(R.string.sender_webview_main_url) + parameters!!.urlParameters, callbacks) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The fade is applied after the default back handling has finished the activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private enum class FormState {
        FAILURE, IDLE, SUCCESS
    }

    private class ViewHolder(rootView: View) : BaseContent(rootView) {
        /**
         * Each view is looked up once, on first access, and reused afterwards.
         */
        val webView: TalrerelWebView by lazy { findView(R.id.webview) as TalrerelWebView }
        val titleView: TalrerelTextView by lazy { findView(R.id.webviewform_title) as TalrerelTextView }
        val primaryButton: TalrerelButton by lazy { findView(R.id.webviewform_button_main_button) as TalrerelButton }
        val secondaryButton: TalrerelButton by lazy { findView(R.id.webviewform_button_secondary_button) as TalrerelButton }
        val loadingView: View by lazy { findView(R.id.webview_loading) }

    }
}
