/*
 * Drives the sending of a cart, or of a direct selection, through a step-by-step process. Each of
 * the two ProcessManagers keys owns a CartProcess, and showRecapFragment creates these processes.
 * Every step a process returns goes into handleStep. That method either acts at once (print, mail,
 * web view, URL opening) or shows a dialog. The dialog's callbacks (setValue, onSubmitted and the
 * confirm and dismiss listeners) then ask the process for its next step and feed it back into
 * handleStep. Mail content and the JSON recap are built from recapItems, which showRecapProjects
 * or showRecapSummary sets before starting a process. Per-manager progress and the pending
 * cart-emptying flag survive recreation through saveState and restoreState, and onStart rebinds
 * the listeners of dialogs that outlived the previous instance.
 */
package app.catalog.cart.photo

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import app.configurator3.getFlavorString
import app.preferences.AppPreferences
import app.configurator3.withColon
import d.a.a.a.navigation.sender.CartProcess
import app.form.FormField
import app.form.FormSubmitListener
import app.controller.ItemsScreen
import app.controller.RecapScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.cart.controller.ActivityFragmentBase
import app.quote.sender.ConfirmationDialogFragment
import app.quote.sender.InfoDialog
import app.quote.sender.MessageDialog
import app.quote.sender.PasswordDialog
import app.quote.sender.ProcessingDialog
import app.quote.sender.SenderFormDialog
import app.catalog.actions.CacheUtils
import app.catalog.actions.EmailIntentHelper
import app.catalog.actions.ExternalLinkOpener
import app.catalog.actions.NetworkUtils
import app.controller2.AppController
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.MessageLog
import app.cart.email.CartEmailGenerator
import app.cart.email.MailTypes.MailContent
import app.cart.email.MailTypes.MailOptions
import app.cart.email.MailTypes.MailStyle
import app.cart.email.MailTypes.PartStyle
import app.cart.email.MailTypes.SubjectStyle
import app.project.capture.ProjectOutputType
import app.recap.ProjectRecapWriter
import app.recap.RecapTypes as WebFormGenerator
import app.configurator2.SubscriptionBag
import app.data.cached.DataLayerManager
import app.targets.loader.DateFormats
import app.documents.files.DocumentFiles
import app.common.CommonUtils
import app.html.appendDiv
import app.html.appendHeading2
import app.html.boldText
import app.common.json.JsonWriter2
import com.google.common.base.Joiner
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.WebViewCart
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.PriceUtils
import printing.html.HtmlDocumentPrinter
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Date
import kotlin.properties.Delegates

/**
 * The sender dialogs receive this instance as their listener, which is why it implements the form
 * field, form submit listener and recap screen interfaces next to the controller itself.
 */
class SenderControllerImpl(instanceKey: ScreenPlacement) :
    ActivityFragmentBase(instanceKey), RecapScreen, SenderController, FormField, FormSubmitListener {
    /**
     * Container id that the web view cart fragment is added into. showRecapFragment sets it, and
     * reading it before then throws IllegalStateException from Delegates.notNull.
     */
    private var layoutIdForViews by Delegates.notNull<Int>()
    /**
     * Presenter that shows the connector confirmations for CONNECTOR and SPI_CONNECTOR. onStart
     * hands it as callback to a ProcessingDialog restored under the CONNECTOR tag.
     */
    private val flowController = QuoteSendPresenter(this)
    /**
     * Items handled by the running process, set by showRecapProjects and showRecapSummary. The
     * CONNECTOR, SEND_TO_WEBVIEW_GET and mail steps read it with !!, so one of those calls must
     * come first.
     */
    var recapItems: List<ProjectRecapView>? = null
    /**
     * Form result handed in through showSenderForm. While it is set, the QUOTE_FORM step submits
     * it directly instead of showing the form dialog.
     */
    private var senderFormResult: SenderFormResult? = null
    /**
     * Holds the running subscriptions, among them the cart removal kept under DialogAction.REMOVE.
     * onPause disposes all of them.
     */
    val subscriptionBag = SubscriptionBag()
    /**
     * One CartProcess per ProcessManagers key. The map stays empty until showRecapFragment fills
     * it, and getManager relies on it being filled.
     */
    private val managers = mutableMapOf<ProcessManagers, CartProcess>()
    /**
     * Listener of the empty-cart dialog. The negative button only clears the pending flags. The
     * positive button also starts the cart removal, replacing any subscription already held under
     * REMOVE, and then clears the flags. Other buttons are only logged.
     */
    private val emptyCartClickListener: (DialogInterface, Int) -> Unit = { _, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> clearPendingFlags()
            DialogInterface.BUTTON_POSITIVE -> {
                subscriptionBag.replaceWith(DialogAction.REMOVE, CartObservableSupplier(this))
                clearPendingFlags()
            }
            else -> Log.i(
                "TalrerelCartFragment",
                "Empty dialog button not handled."
            )
        }
    }
    /**
     * Per-key confirm listener, bound to the sender dialogs by bindDialogListeners. Despite the
     * map's name, it resets the manager only when the negative button is pressed.
     */
    private val positiveClickListeners = mutableMapOf<ProcessManagers, (DialogInterface, Int) -> Unit>()
    /**
     * Per-key dismiss listener that resets the manager, so closing a sender dialog abandons that
     * process and runs its state callback.
     */
    private val cancelListeners = mutableMapOf<ProcessManagers, (DialogInterface) -> Unit>()
    /**
     * Shared by onStart and onResume whenever they attach or show the empty-cart dialog.
     */
    private val emptyCartDismissListener: (DialogInterface) -> Unit = {
        // Reset the pending states when the dialog is dismissed.
        clearPendingFlags()
    }

    /**
     * Indicate to the fragment that state needs to be preserved.
     *
     * @param outState Bundle in which to place the saved state.
     */
    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        // Only managers already created by showRecapFragment are written; before that call the
        // loop saves nothing.
        for (manager in managers.values) {
            // Null label, form result and URL are skipped. restoreState then reads them back as
            // null through its defaults.
            manager.label?.let { label -> outState.putString(manager.emailKey, label) }
            manager.formResult?.let { result -> outState.putSerializable(manager.formResultKey, result) }
            manager.senderUrl?.let { url -> outState.putString(manager.quoteIdentifiedKey, url) }
            // Step index and pending flag are always written, so a pending cart emptying survives
            // recreation and lets onStart show the dialog again.
            outState.putInt(manager.stepKey, manager.stepIndex)
            outState.putBoolean(manager.cartEmptyingKey, manager.pending)
        }
    }

    /**
     * Indicate to the fragment that the state must be restored.
     *
     * @param bundle Bundle in which the saved state is.
     */
    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        // A null bundle leaves every manager as it is. Managers not yet created by
        // showRecapFragment receive nothing, because the loop only covers existing entries.
        bundle?.let { savedState ->
            for (manager in managers.values) {
                manager.label = savedState.getString(manager.emailKey, null)
                // The form result is read back with an unchecked cast, so it must be the same type
                // that saveState stored.
                manager.formResult = savedState.getSerializable(manager.formResultKey) as SenderFormResult?
                manager.senderUrl = savedState.getString(manager.quoteIdentifiedKey, null)
                // Missing keys fall back to step 0 and to no pending emptying.
                manager.stepIndex = savedState.getInt(manager.stepKey, 0)
                manager.pending = savedState.getBoolean(manager.cartEmptyingKey, false)
            }
        }
    }

    /**
     * Launch the action to send the cart.
     *
     * @param items cart list.
     * @param onError Action if error.
     * @param onSuccess Action if success.
     */
    override fun showRecapProjects(
        items: List<ProjectRecapView>,
        onError: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Stored before starting, because the steps that follow read recapItems.
        recapItems = items
        // The cart flow uses the CART manager, whose emptyCartOptionOnMailReturn flag makes
        // sendMail ask afterwards whether to empty the cart.
        val targetManager = ProcessManagers.CART
        // start receives the current quote setting and the two callbacks wrapped in ActionAdapter.
        // The first step it returns is handled right away.
        val step = getManager(targetManager)
            .start(
                AppController.quote,
                ActionAdapter(onError),
                ActionAdapter(onSuccess)
            )
        handleStep(step, targetManager)
    }

    override fun setValue(key: Any) {
        // The key must be a ProcessManagers; any other type throws ClassCastException here.
        val manager = key as ProcessManagers
        // Advances that manager's process and handles the step it returns, just like onSubmitted
        // does for the form.
        val step = getManager(manager)
            .nextStep()
        handleStep(step, manager)
    }

    /**
     * Check the entered text against the stored password.
     *
     * @param charSequence The user-entered password.
     */
    override fun validate(charSequence: CharSequence?): Boolean {
        // A missing stored password and a null entry both count as an empty string, so with no
        // password saved an empty entry passes. With "abc" stored, "abc" passes and "abc " does
        // not.
        return (AppPreferences.instance.getPassword() ?: "") == (charSequence?.toString() ?: "")
    }

    /**
     * Save the information on the form and continue the connector process.
     *
     * @param key The data key, also identify the originating manager.
     * @param results Form submission results.
     */
    override fun onSubmitted(key: Any, results: SenderFormResult) {
        // Same cast rule as setValue: the key names the manager whose process continues.
        val data = key as ProcessManagers
        val manager = getManager(data)
        // Storing the result lets buildMailParams pass it through the mail options, and lets
        // saveState keep it across recreation.
        manager.formResult = results
        // The STORE field becomes the label, which sendMail uses as recipient address in place of
        // the default one.
        manager.label = results.stringValueOf(SenderFormField.STORE)
        val step = manager.nextStep()
        handleStep(step, data)
    }

    /**
     * Despite its name, the value is a JSON document. It is null without recapItems; otherwise it
     * holds an optional photos array, the products array and an optional origin.
     */
    override val recapTitle: String?
        get() {
            var filteredItems = recapItems ?: return null
            val writer = JsonWriter2.create()
            val recapStyle = AppController.quote.screenshotType
            // When the quote is limited to salable items, configurations not available for sale
            // are dropped before both photos and products are written.
            if (AppController.quote.onlyForSalable) {
                filteredItems = filteredItems.filter { it.configuration.isAvailableForSale }
            }
            // Photos are written only when a screenshot type is set. Projects without a photo, and
            // photos whose base64 conversion returns null, are skipped.
            if (recapStyle != null) {
                val emailGenerator = AppController.emailGenerator as CartEmailGenerator
                val recapByProject = emailGenerator.groupByProject(filteredItems)
                val base64Photos = recapByProject
                    .mapNotNull { it.project().photo() }
                    .mapNotNull { PhotoToBase64.invoke(File(it)) }
                // Each base64 string is quoted before it goes into the photos array.
                writer.attributeStrings("photos", base64Photos.map { writer.quote(it) })
            }
            writer.writeArray("products", filteredItems, ProjectRecapWriter)
            // The origin attribute is written only when the configured value is not blank.
            ModelConfiguration.externalAnalyticsOrigin?.takeIf { it.isNotBlank() }?.let {
                writer.attributeString("origin", ModelConfiguration.externalAnalyticsOrigin)
            }
            return writer.build()
        }

    override fun showSenderForm(result: SenderFormResult?) {
        // Only stores the result; the next QUOTE_FORM step in handleStep consumes it.
        senderFormResult = result
    }

    /**
     * Stop the running subscriptions and detach the listeners of the sender dialogs.
     */
    override fun onPause() {
        // Disposing here also stops a cart removal started from the empty-cart dialog if it has
        // not finished.
        subscriptionBag.disposeAll()
        // Each fragment found under one of this controller's dialog tags is cast to
        // ConfirmationDialogFragment and has its listeners cleared. A dialog kept across
        // recreation then holds no callbacks into this instance until onStart binds them again.
        DialogTag.values()
            .map {
                activity!!.supportFragmentManager.findFragmentByTag(it.tag(this))
                    as ConfirmationDialogFragment?
            }
            .forEach { it?.clearListeners() }
    }

    /**
     * True when any manager still waits for the user to decide whether to empty the cart after a
     * mail.
     */
    fun hasPendingManager() =
        managers.values.any { it.pending }

    /**
     * Dispatches one process step. Some steps finish here; others show a dialog or start an action
     * whose callback later calls nextStep and comes back into this method. SEND_TO_WEBVIEW_CART
     * and SPI_OPENING call it again directly.
     */
    @Suppress("LongMethod", "ComplexMethod", "NestedBlockDepth")
    fun handleStep(step: CartProcess.CartProcessStep, managerKey: ProcessManagers) {
        // Steps that arrive while the activity is not started are dropped without advancing the
        // process.
        if (!activity!!.isStarted) return
        val manager = getManager(managerKey)
        when (step) {
            CartProcess.CartProcessStep.QUOTE_FORM -> {
                // A form result given earlier through showSenderForm is submitted directly, which
                // advances the process without a dialog.
                senderFormResult?.let {
                    onSubmitted(managerKey, it)
                    return
                }
                // Otherwise the form dialog is shown under the PHONE_AND_STORE tag, where onStart
                // can find it again after recreation.
                SenderFormDialog
                    .newInstance(
                        managerKey,
                        getFlavorString(R.string.information),
                        getFlavorString(R.string.send)
                    )
                    .also {
                        // Dismissing the form resets the manager, and this instance receives the
                        // submitted results in onSubmitted.
                        bindDialogListeners(it, managerKey)
                        it.setListener(this)
                    }
                    .show(
                        activity!!.supportFragmentManager,
                        DialogTag.PHONE_AND_STORE.tag(this)
                    )
            }
            CartProcess.CartProcessStep.PRINT_MAIL -> {
                // The document is printed, but no nextStep call happens in this branch.
                Analytics.general.send(AnalyticsSink.EventAction.SEND_CART)
                val printActivity = activity!!
                // A missing title prints an empty string.
                val toPrint = buildMailParams(managerKey).title ?: ""
                HtmlDocumentPrinter(printActivity).render(toPrint, null)
            }
            CartProcess.CartProcessStep.CONNECTOR -> {
                val prefs = AppPreferences.instance
                // All three connector credentials come from preferences, and an empty value for
                // any one of them stops the connector from being offered.
                val senderUsername = prefs.getString(activity!!, "ECOLIX_LOGIN")
                val senderPassword = prefs.getString(activity!!, "ECOLIX_PASSWORD")
                val customerIdentifier = prefs.getString(activity!!, "ECOLIX_STORE_CODE")
                val items = recapItems!!
                // With the reference quote style (ordinal 1), a quote needs a theme on every item.
                val quoteAvailable = AppController.appImplementation.configurationStore.ordinal != 1
                        || items.none { it.configuration.themeInstance().theme() == null }
                if (quoteAvailable) {
                    if (senderUsername.isEmpty()
                        || senderPassword.isEmpty()
                        || customerIdentifier.isEmpty()
                    ) {
                        // With incomplete credentials, a message dialog is shown whose positive
                        // button opens the account settings. The process stays on this step.
                        val dialog = MessageDialog
                            .newInstance(
                                false,
                                getFlavorString(R.string.ecolix_account),
                                getFlavorString(R.string.sentence_ecolix_empty),
                                getFlavorString(R.string.parameters)
                            )
                        dialog.onConfirm = { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                SettingsActivity.start(
                                    activity!!,
                                    ItemsScreen.AccountType.ECOLIX_ACCOUNT
                                )
                            }
                        }
                        dialog.show(
                            activity!!.supportFragmentManager, DialogTag.CONNECTOR_INFO.tag(
                                this
                            )
                        )
                    } else {
                        // With complete credentials, the presenter asks for confirmation before
                        // the connector runs.
                        flowController.showConfirmation(managerKey, CartProcess.CartProcessStep.CONNECTOR)
                    }
                } else {
                    // When the quote is unavailable, only an information dialog appears. Its title
                    // depends on the boolean show_ecolix_parameters resource.
                    InfoDialog
                        .newInstance(
                            getFlavorString(
                                if (activity!!.resources.getBoolean(R.bool.show_ecolix_parameters)) R.string.quote_ecolix
                                else R.string.quote
                            ),
                            getFlavorString(R.string.error_quote_unavailable),
                            getFlavorString(android.R.string.ok)
                        )
                        .show(
                            activity!!.supportFragmentManager, DialogTag.CONNECTOR_INFO.tag(
                                this
                            )
                        )
                }
            }
            CartProcess.CartProcessStep.CONNECTOR_RESULT_URL -> {
                // The flavor's default result URL is opened only when a sender URL is stored.
                // Without one, a quote failure is shown instead.
                if (manager.senderUrl != null) {
                    if (!ExternalLinkOpener.openUrl(
                            activity!!,
                            getFlavorString(R.string.sender_connector_result_default_url)
                        )
                    ) {
                        // If opening fails, the sender URL is written to the crash tags through
                        // the log writers. Any throwable from that logging is swallowed, so the
                        // error dialog still appears.
                        val report = CrashReport.ErrorReport(
                            CrashReport.ReportType.DISPLAYED,
                            IOException(getFlavorString(R.string.sentence_quote_fail))
                        )
                        val logWriter = ExtraHeaderLog(MessageLog(manager.senderUrl))
                        try {
                            val logs = ArrayList<String>()
                            logWriter.invoke(logs)
                            AppController.appImplementation.setTags(logs)
                        } catch (ignored: Throwable) {
                        }
                        activity!!.showError(report)
                    }
                } else {
                    val report = CrashReport.ErrorReport(
                        CrashReport.ReportType.DISPLAYED,
                        IOException(getFlavorString(R.string.sentence_quote_fail))
                    )
                    // In this case the report is shown without its stack trace.
                    report.printStack = false
                    activity!!.showError(report)
                }
            }
            CartProcess.CartProcessStep.PASSWORD_POPUP -> {
                // The password dialog gets this instance as listener, which supplies validate for
                // the entry and setValue for advancing the process, plus the reset listeners on
                // dismissal.
                PasswordDialog
                    .newInstance(
                        getFlavorString(R.string.password).trim(),
                        withColon(getFlavorString(R.string.password)),
                        getFlavorString(R.string.validate),
                        managerKey
                    )
                    .also { bindDialogListeners(it, managerKey) }
                    .also { it.listener = this }
                    .show(
                        activity!!.supportFragmentManager, DialogTag.PASSWORD.tag(
                            this
                        )
                    )
            }
            // END runs the extra callback once and clears it, then drops state without running it.
            // resetManager does the reverse: it runs state and drops extra.
            CartProcess.CartProcessStep.END -> {
                manager.extra?.let {
                    it.call()
                    manager.extra = null
                }
                manager.state = null
            }
            CartProcess.CartProcessStep.SEND_MAIL -> {
                val mailContent = buildMailParams(managerKey)
                // With a title, the content is first rendered into a uniquely named PDF in the
                // cache, and PhotoFileHandler receives the controller, key and content for when
                // rendering ends. Without a title, the mail goes out with no rendered file.
                if (mailContent.title != null) {
                    val printActivity = activity!!
                    val toSave = mailContent.title!!
                    val onDone = PhotoFileHandler(this, managerKey, mailContent)
                    val outputFile = CacheUtils.getCacheFile(
                        activity!!,
                        CommonUtils.generateUniqueName(".pdf")
                    )
                    HtmlDocumentPrinter(printActivity, outputFile = outputFile)
                        .render(toSave, onDone)
                } else {
                    sendMail(managerKey, mailContent, null)
                }
            }
            CartProcess.CartProcessStep.SEND_TO_WEBVIEW_GET -> {
                if (NetworkUtils.isConnected(activity!!)) {
                    val parent = activity!!
                    val items = recapItems!!
                    // The web form describes a single product, so any other item count, including
                    // zero, throws IllegalArgumentException.
                    if (items.size != 1) {
                        throw IllegalArgumentException("Cannot generate web form parameters for ${items.size} items")
                    }
                    val configuration = items[0].configuration
                    // Without furniture the product name is empty and is left out of the product
                    // parameter.
                    val productName = if (configuration.hasFurniture()) configuration.furniture().name() else ""
                    // LinkedHashSets drop repeated shade texts while keeping their first-seen
                    // order.
                    val shadeNames: MutableSet<String> = LinkedHashSet()
                    val shadeInfos: MutableSet<String> = LinkedHashSet()
                    for (shade in configuration.shades().values) {
                        shadeNames.add(shade.name())
                        // Shade info is the name plus " - reference" when a reference exists. A
                        // shade with an empty name and reference "R1" gives just "R1".
                        val shadeInfoBuilder = StringBuilder(shade.name())
                        if (shade.reference().isNotEmpty()) {
                            if (shadeInfoBuilder.isNotEmpty()) shadeInfoBuilder.append(" - ")
                            shadeInfoBuilder.append(shade.reference())
                        }
                        shadeInfos.add(shadeInfoBuilder.toString())
                    }
                    // Joins short description, configuration reference and product name with " -
                    // ", skipping empty parts. "Sofa", "" and "Alba" give "Sofa - Alba".
                    val productParam = StringBuilder(50).apply {
                        configuration.furniture()?.shortDescription()?.let {
                            append(it)
                        }
                        if (configuration.reference().isNotEmpty()) {
                            if (isNotEmpty()) append(" - ")
                            append(configuration.reference())
                        }
                        if (productName.isNotEmpty()) {
                            if (isNotEmpty()) append(" - ")
                            append(productName)
                        }
                    }.toString()
                    // The raw values are kept as fallback. If encoding fails, the unencoded text,
                    // or the part already encoded, goes into the URL.
                    var webProductRef = productParam
                    var colorRef = Joiner.on(", ").join(shadeInfos)
                    try {
                        webProductRef = URLEncoder.encode(productParam, "UTF-8")
                        // URLEncoder turns spaces into "+" and commas into "%2C", so "Red - R1,
                        // Blue" becomes "Red+-+R1%2C+Blue".
                        colorRef = URLEncoder.encode(colorRef, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        // The failure is reported silently and the web form still opens.
                        AppController.appImplementation.showError(
                            CrashReport.ErrorReport(CrashReport.ReportType.SILENT, e)
                        )
                    }
                    // Only a query string is built here. The activity receives it inside the
                    // ProductLink together with the readable product name and the comma-joined
                    // shade names.
                    val url = "?product_ref=" + webProductRef + "&color_ref=" + colorRef
                    val productColors = Joiner.on(", ").join(shadeNames)
                    val urlParameters = WebFormGenerator.ProductLink(url, productName, productColors)
                    val intent = Intent(parent, WebViewFormActivity::class.java)
                    intent.putExtra("WebFormParametersKey", urlParameters)
                    parent.startActivity(intent)
                    parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    // Offline, an information dialog is shown and the process is not advanced.
                    InfoDialog.newInstance(
                        getFlavorString(R.string.connection_required),
                        getFlavorString(R.string.sentence_no_network),
                        getFlavorString(android.R.string.ok)
                    ).show(
                        activity!!.supportFragmentManager, DialogTag.WEBVIEW_INFO.tag(
                            this
                        )
                    )
                }
            }
            CartProcess.CartProcessStep.SEND_TO_WEBVIEW_CART -> {
                if (NetworkUtils.isConnected(activity!!)) {
                    // The process is advanced and its next step handled before the fragment is
                    // added.
                    val process = getManager(managerKey).nextStep()
                    handleStep(process, managerKey)
                    val parent = activity!!
                    // Needs showRecapFragment to have set the container id.
                    val containerId = layoutIdForViews
                    val transaction = parent.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    val webView = WebViewCart()
                    val arguments = Bundle()
                    // The web view fragment opens in normal mode with this controller's
                    // instanceKey.
                    BaseFragment.putOpeningArgs(arguments, BaseFragment.OpeningMode.NORMAL, instanceKey)
                    webView.arguments = arguments
                    transaction.add(containerId, webView, "webview_cart_fragment_tag").commit()
                    Analytics.general.send(AnalyticsSink.EventAction.SEND_CART_TO_WEBVIEW)
                } else {
                    InfoDialog.newInstance(
                        getFlavorString(R.string.connection_required),
                        getFlavorString(R.string.sentence_no_network),
                        getFlavorString(android.R.string.ok)
                    ).show(
                        activity!!.supportFragmentManager, DialogTag.WEBVIEW_INFO.tag(
                            this
                        )
                    )
                }
            }
            CartProcess.CartProcessStep.SPI_CONNECTOR -> {
                // Like CONNECTOR with complete credentials, but without the credential and theme
                // checks.
                flowController.showConfirmation(managerKey, CartProcess.CartProcessStep.SPI_CONNECTOR)
            }
            CartProcess.CartProcessStep.SPI_OPENING -> {
                val senderProcess = getManager(managerKey)
                // The process advances first; the sender URL is opened only after the next step
                // has been handled.
                senderProcess
                    .nextStep()
                    .also { handleStep(it, managerKey) }
                // Then open the URL and display error, if any.
                if (!ExternalLinkOpener.openUrl(activity!!, senderProcess.senderUrl)) {
                    // On failure the sender URL is logged into the crash tags as in
                    // CONNECTOR_RESULT_URL, and a generic error is shown.
                    val report = CrashReport.ErrorReport(
                        CrashReport.ReportType.DISPLAYED,
                        IOException(getFlavorString(R.string.error_generic))
                    )
                    val logWriter = ExtraHeaderLog(MessageLog(manager.senderUrl))
                    try {
                        val logs = ArrayList<String>()
                        logWriter.invoke(logs)
                        AppController.appImplementation.setTags(logs)
                    } catch (ignored: Throwable) {
                    }
                    activity!!.showError(report)
                }
            }
            else -> throw IllegalArgumentException("Process step not handled")
        }
    }

    override fun showRecapFragment(openingMode: BaseFragment.OpeningMode, layoutId: Int) {
        this.openingMode = openingMode
        layoutIdForViews = layoutId

        // Managers and their listeners are created once. Later calls keep the running processes
        // and only update the opening mode and container id.
        if (managers.isEmpty()) {
            for (key in ProcessManagers.values()) {
                val manager = CartProcess(instanceKey)
                // Both listeners reset only this key's manager, although resetManager clears every
                // pending flag.
                managers[key] = manager
                // Behavior for dialog buttons.
                positiveClickListeners[key] = { _, which ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) resetManager(key)
                }
                // Behavior for dialog dismissal.
                cancelListeners[key] = { resetManager(key) }
            }
        }

        ready = true
    }

    /**
     * Looks up the listeners of this key; before showRecapFragment both are null.
     */
    fun bindDialogListeners(dialog: ConfirmationDialogFragment, key: ProcessManagers) {
        dialog.onDismissed = cancelListeners[key]
        dialog.onConfirm = positiveClickListeners[key]
    }

    fun getManager(key: ProcessManagers): CartProcess {
        // Throws NullPointerException for a key whose manager showRecapFragment has not created
        // yet.
        return managers[key]!!
    }

    fun clearPendingFlags() {
        // Clears the flag on every manager, not just on the one that set it.
        managers.values.forEach { it.pending = false }
    }

    /**
     * Reset every pending flag, then run and drop the state action of the manager.
     *
     * @param key Key of the manager to reset.
     */
    fun resetManager(key: ProcessManagers) {
        // Clearing all flags here means that dismissing any sender dialog also cancels a pending
        // cart-emptying prompt.
        clearPendingFlags()
        val manager = getManager(key)
        manager.state?.let {
            it.call()
            manager.state = null
        }
        manager.extra = null
    }

    /**
     * Sends the mail through an email intent, optionally with a rendered file. The success
     * callback advances the process, and a missing mail app resets it.
     */
    fun sendMail(key: ProcessManagers, content: MailContent, file: File?) {
        val processManager = getManager(key)
        Analytics.general.send(AnalyticsSink.EventAction.SEND_CART)
        // Only CART sets pending, so after a mail from the cart flow, onStart or onResume shows
        // the empty-cart dialog.
        if (key.emptyCartOptionOnMailReturn) {
            processManager.pending = true
        }
        // The rendered file comes first, followed by the content's attachments.
        val attachments = if (file == null) {
            content.attachments
        } else {
            mutableListOf(file).apply { addAll(content.attachments) }
        }
        // The label from the form's STORE field wins over the default address. A blank result
        // leaves the recipient null.
        val address: String? = (processManager.label
            ?: getFlavorString(R.string.sender_email_default_address)).takeIf { it.isNotBlank() }
        // A blank cc resource sends no cc.
        val cc: String? = getFlavorString(R.string.fragment_cart_email_cc)
            .takeIf { it.isNotBlank() }
        EmailIntentHelper.sendEmail(
            activity!!,
            content.subject,
            content.mailContent,
            address,
            cc,
            attachments,
            { handleStep(processManager.nextStep(), key) },
            { throwable: ActivityNotFoundException ->
                resetManager(key)
                // On ActivityNotFoundException, which means no app handles the mail intent, the
                // manager is reset and a "mail unavailable" error is shown.
                val report = CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, throwable)
                report.message = getFlavorString(R.string.sentence_mail_unavailable)
                activity!!.showError(report)
            }
        )
    }

    /**
     * Builds subject, body, optional document and attachments for the current recapItems. The
     * styles come from resource values and from the quote setting.
     */
    fun buildMailParams(key: ProcessManagers): MailContent {
        val manager = getManager(key)
        val subjectModeValue = TypedValue()
        // With resolveRefs true, the value's resourceId names the chosen mode id; an unknown id
        // falls back to CLASSIC.
        activity!!.resources.getValue(R.id.mail_subject_mode_value, subjectModeValue, true)
        val subjectStyle = when (subjectModeValue.resourceId) {
            R.id.mail_subject_mode_classic -> SubjectStyle.CLASSIC
            R.id.mail_subject_mode_product_names -> SubjectStyle.PRODUCT_NAMES
            else -> SubjectStyle.CLASSIC
        }
        // Sender versions of ordinal 4, 5 and 7 produce HTML, ordinal 6 puts the user info after the introduction.
        val mailStyle = when (AppController.quote.ordinal) {
            4, 5, 7 -> {
                val htmlStyleValue = TypedValue()
                // Among HTML styles, this resource picks POLDEM or STRESSLESS; any other id gives
                // plain HTML.
                activity!!.resources.getValue(R.id.sender_html_style_value, htmlStyleValue, true)
                when (htmlStyleValue.resourceId) {
                    R.id.sender_html_style_poldem -> MailStyle.HTML_POLDEM
                    R.id.sender_html_style_stressless -> MailStyle.HTML_STRESSLESS
                    else -> MailStyle.HTML
                }
            }
            6 -> MailStyle.MAIL_USER_INFO_AFTER_INTRO
            else -> MailStyle.MAIL_CLASSIC
        }
        val partModeValue = TypedValue()
        activity!!.resources.getValue(R.id.mail_part_mode_value, partModeValue, true)
        // Same resource lookup for the part style, again defaulting to CLASSIC.
        val partStyle = when (partModeValue.resourceId) {
            R.id.mail_part_mode_classic -> PartStyle.CLASSIC
            R.id.mail_part_mode_family_only -> PartStyle.PART_FAMILY
            else -> PartStyle.CLASSIC
        }
        // The provider turns a file into the FileProvider URI string used for project images and
        // for the logo.
        val mailOptions = MailOptions(
            mailStyle,
            partStyle,
            subjectStyle
        ) { file -> TalrerelFileProvider.getUri(activity!!, file).toString() }
        // These flags depend on whether the flavor defines the end and intro texts: isSent enables
        // the courtesy block, and isGenerated enables the introduction.
        mailOptions.isSent = getFlavorString(R.string.mail_end).length > 0
        mailOptions.isGenerated = getFlavorString(R.string.mail_intro).length > 0
        mailOptions.formResult = manager.formResult

        val emailGenerator = AppController.emailGenerator as CartEmailGenerator
        val items = recapItems!!
        val subjects = ArrayList<String>()
        val recapEntries = ArrayList<String>()
        val output = StringBuilder(3000)
        val attachments = ArrayList<File>()
        // Requires a catalog; when none is found, the !! throws NullPointerException.
        val catalog: Catalog = DataLayerManager.instance!!.catalogs.findCatalog(false)!!
        val html = mailOptions.generationStyle.isHtml
        val recapByProject = emailGenerator.groupByProject(items)
        // All items of all projects without repeats, in project order. They feed the totals and
        // the closing blocks.
        val allItems = LinkedHashSet<ProjectRecapView>()
        allItems.addAll(recapByProject.flatMap { it.items() })
        if (html) {
            // The style's CSS, if any, goes first in the output.
            mailOptions.generationStyle.css.invoke()?.let { output.append(it) }
            if (mailOptions.generationStyle.isHtml) {
                when (mailOptions.generationStyle) {
                    MailStyle.HTML_POLDEM -> {
                        // The logo uses the provider URI of the local file when it was downloaded
                        // and exists, else the document's URL. A catalog without a photo gets no
                        // logo.
                        val logoUrl = catalog.photo()?.asDocument()?.let { document ->
                            val localFile = Model.files()
                                .fileNoDownload(document)
                                ?.let { File(it) }
                                ?.takeIf { it.exists() }
                            localFile
                                ?.let { mailOptions.attachmentProvider.invoke(it) ?: document.url() }
                                ?: document.url()
                        }
                        logoUrl?.let { output.append("<img src=\"$it\" class=\"logo-img\"/>") }

                        // The current user's mail is shown only when no auto-login text is set.
                        val autoLogin = Model
                            .instance()
                            .text(Strings.CREDENTIALS_AUTOLOG)
                            ?.takeUnless { it.isBlank() }
                        if (autoLogin == null) {
                            Model
                                .instance()
                                .text(Strings.CREDENTIALS_CURRENT_MAIL)
                                ?.let { output.appendDiv(it, "class=\"user-info\"", true) }
                        }

                        // The summary title uses the first project: its single basic
                        // configuration's name, or the project name when it has zero or several.
                        val firstConfigurationName = recapByProject
                            .firstOrNull()
                            ?.project()
                            ?.let { project ->
                                project
                                    .basicConfigurations()
                                    .singleOrNull()
                                    ?.name()
                                    ?: project.name()
                            }
                        // A single configuration "Alba" with a positive total gives "Order summary
                        // - Alba - " followed by the price block. A zero total leaves the price
                        // out.
                        val summary = StringBuilder("Order summary")
                        firstConfigurationName?.let { summary.append(" - $it") }
                        val (priceWithoutEcotax, ecotax) = CartEmailGenerator.sumTotals(allItems)
                        if (priceWithoutEcotax > BigDecimal.ZERO) {
                            summary.append(
                                " - " + CartEmailGenerator.formatPriceBlock(
                                    catalog,
                                    priceWithoutEcotax,
                                    ecotax,
                                    mailOptions,
                                    showDetails = true
                                )
                            )
                        }
                        output.appendHeading2(summary.toString(), true)
                    }
                    MailStyle.HTML_STRESSLESS -> {
                        val header = StringBuilder()
                        header.appendHeading2("Contoso® Proposed Order Summary", true)
                        val headerText = header
                            .append("Date Generated: ")
                            .append(DateFormats.formatShortDate(Date()))
                            .append("<br/>")
                            .toString()
                        // STRESSLESS opens with a heading and the current short date in one row.
                        output.appendDiv(headerText, "class=\"row row-start\"", true)
                    }
                    else -> Unit
                }
            }
        } else if (!mailOptions.generationStyle.isHtml) {
            // This branch only runs for non-HTML styles, so newLine is "\n".
            val newLine = if (mailOptions.generationStyle.isHtml) "<br/>" else "\n"
            var hasIntro = false
            if (mailOptions.isGenerated) {
                output.append(
                    CartEmailGenerator.fillPlaceholders(Strings.CART_EMAIL_INTRODUCTION, mailOptions, items)
                )
                output.append(newLine)
                // A second introduction follows when any item carries OPTIMUM_OPTISSIME parametric
                // information.
                if (items.any {
                        it.configuration.hasParametricInformation() &&
                                it.configuration.parametricInformation().type ==
                                ParametricType.OPTIMUM_OPTISSIME
                    }) {
                    output.append(
                        CartEmailGenerator.fillPlaceholders(
                            Strings.CART_EMAIL_INTRODUCTION_BIS,
                            mailOptions,
                            items
                        )
                    )
                    output.append(newLine)
                }
                hasIntro = true
            }
            // This style adds the contact block right after the introduction, separated from it by
            // a blank line.
            if (mailOptions.generationStyle == MailStyle.MAIL_USER_INFO_AFTER_INTRO) {
                if (hasIntro) output.append(newLine)
                output.append(
                    CartEmailGenerator.fillPlaceholders(
                        Strings.CART_EMAIL_CONTACT,
                        mailOptions,
                        items
                    )
                )
                output.append(newLine)
                hasIntro = true
            }
            // With intro and contact, the block reads "intro\n\ncontact\n" before these two
            // appends, so three newlines separate it from the recap.
            if (hasIntro) {
                // Add a new line before the items recap.
                output.append(newLine)
                output.append(newLine)
            }
        }
        val recapStringBuilder = StringBuilder()
        // index numbers items across all projects, but POLDEM restarts it for each project.
        // Projects of 2 and 3 items are numbered 1 to 5 in other styles, and 1,2 then 1,2,3 in
        // POLDEM.
        var index = 1
        var hasDisplayedPrice = false
        for (recapViews in recapByProject) {
            if (mailOptions.generationStyle == MailStyle.HTML_POLDEM) {
                // Numbering restarts with each project.
                index = 1
            }
            val project = recapViews.project()
            val image = DocumentFiles.existingFile(project.photo())
            // Plain text mails attach the existing project photo, while HTML styles embed it by
            // URI further down.
            if (!html && image != null) {
                // Add a file to the attachment list.
                attachments.add(image)
            }
            if (html) {
                // Add the project title.
                if (project.name().isNotBlank()) {
                    when (mailOptions.generationStyle) {
                        MailStyle.HTML -> recapStringBuilder.appendHeading2(project.name(), true)
                        // STRESSLESS puts a column header row here, only for projects with a
                        // non-blank name.
                        MailStyle.HTML_STRESSLESS -> {
                            val columns = StringBuilder()
                            columns.appendDiv("Qty", "class=\"column large-1\"", true)
                            columns.appendDiv("Description", "class=\"column large-7\"", true)
                            columns.appendDiv("Unit price", "class=\"column large-2\"", true)
                            columns.appendDiv("Amount", "class=\"column large-2\"", true)
                            recapStringBuilder.appendDiv(columns.toString(), "class=\"row row-table\"", true)
                        }
                        else -> Unit
                    }
                }
            }
            val recapConfigStringBuilder = StringBuilder()
            var position = 0
            for (productRecap in recapViews.items()) {
                // True for the project's last item: position starts at 0, so with 3 items only the
                // third gets true.
                val isLast = position >= recapViews.items().size - 1
                // The grand total is added at the end only if at least one item displays its
                // price.
                hasDisplayedPrice = hasDisplayedPrice || productRecap.configuration.displayPrice(false)
                // recapText gets the current index, and then index grows by one. It also receives
                // subjects, which feed the PRODUCT_NAMES subject.
                recapConfigStringBuilder.append(
                    emailGenerator.recapText(
                        mailOptions,
                        productRecap,
                        subjects,
                        index++,
                        isLast
                    )
                )
                position++
            }

            if (html) {
                when (mailOptions.generationStyle) {
                    MailStyle.HTML -> {
                        // The HTML footer puts image and price block in one column and the item
                        // recaps in another, both in one row.
                        val amountBuilder = StringBuilder()
                        if (image != null) {
                            amountBuilder.append(
                                "<img src=\"${mailOptions.attachmentProvider.invoke(image)}\" class=\"project-img\"/>"
                            )
                        }
                        val (price, ecotax) = CartEmailGenerator.sumTotals(recapViews.items())
                        val amount = amountBuilder
                            .append(CartEmailGenerator.formatPriceBlock(catalog, price, ecotax, mailOptions))
                            .toString()
                        val priceColumn = StringBuilder(amount.length + 10)
                            .apply { appendDiv(amount, "class=\"column large-2\"", true) }
                            .toString()
                        val details = recapConfigStringBuilder.toString()
                        val detailsColumn = StringBuilder(details.length + 10)
                            .apply { appendDiv(details, "class=\"column large-2\"", true) }
                            .toString()
                        recapStringBuilder.appendDiv(priceColumn + detailsColumn, "class=\"row project-footer\"", true)
                    }
                    MailStyle.HTML_POLDEM -> {
                        val header = StringBuilder()
                        header.append("<br/>")
                        header.append("Date: ")
                        header.append(DateFormats.formatShortDate(Date()))
                        header.append("<br/>")
                        // With several projects, each one gets a line with withColon(name), a
                        // space and its total price text. When the price has no string form, only
                        // the name is written.
                        if (recapByProject.size > 1) {
                            val projectData = recapViews.project()
                            val productName = projectData
                                .basicConfigurations()
                                .singleOrNull()
                                ?.name()
                                ?: projectData.name()
                            // The project's price and ecotax are summed item by item.
                            var total = BigDecimal.ZERO
                            var totalEcotax = BigDecimal.ZERO
                            for (view in recapViews.items()) {
                                total = total.add(view.totalPrice())
                                totalEcotax = totalEcotax.add(view.totalEcotax())
                            }
                            var priceText: String? = null
                            val priceBuilder = StringBuilder()
                            val priceString = PriceUtils.priceAsString(catalog, total)
                            if (priceString != null) {
                                priceBuilder.append(priceString)
                                // Ecotax text follows after a space only when it has a string
                                // form.
                                PriceUtils.ecotaxAsString(catalog, totalEcotax)?.let {
                                    priceBuilder.append(" ")
                                    priceBuilder.append(it)
                                }
                                priceText = priceBuilder.toString()
                            }
                            if (priceText != null) {
                                header.append(withColon(productName) + " " + priceText)
                            } else {
                                header.append(productName)
                            }
                            header.append("<br/>")
                        }
                        // The count line formats CONFIGURATOR_N_PRODUCTS with the project's
                        // product count.
                        val countFormat = Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS)
                        val headerText = header
                            .append(String.format(countFormat, recapViews.productCount()))
                            .append("<br/>")
                            .toString()
                        val details = recapConfigStringBuilder.toString()
                        // Rows go in this order: the image, if any, then the header, then the item
                        // recaps.
                        if (image != null) {
                            recapStringBuilder.appendDiv(
                                "<img src=\"${mailOptions.attachmentProvider.invoke(image)}\" class=\"project-img\"/>",
                                "class=\"row\"",
                                true
                            )
                        }
                        recapStringBuilder.appendDiv(headerText, "class=\"row\"", true)
                        recapStringBuilder.appendDiv(details, "class=\"row\"", true)
                    }
                    MailStyle.HTML_STRESSLESS -> {
                        val totalRow = StringBuilder()
                        totalRow.appendDiv(boldText("Total", true), "class=\"column large-10\"", true)
                        val (price, ecotax) = CartEmailGenerator.sumTotals(recapViews.items())
                        // The project total is formatted with "-" and false and is shown in the
                        // last column, after the item recaps.
                        totalRow.appendDiv(
                            CartEmailGenerator.formatPriceBlock(catalog, price, ecotax, mailOptions, "-", false),
                            "class=\"column large-2\"",
                            true
                        )
                        // Add the recaps
                        recapStringBuilder.append(recapConfigStringBuilder.toString())
                        recapStringBuilder.appendDiv(totalRow.toString(), "class=\"row row-table\"", true)
                    }
                    else -> throw IllegalStateException("Html mode not handled ${mailOptions.generationStyle}")
                }
            } else {
                // Plain text styles append the recaps as they are.
                recapStringBuilder.append(recapConfigStringBuilder.toString())
            }
        }

        output.append(recapStringBuilder.toString())
        val infoBuilder = StringBuilder()
        val generationStyle = mailOptions.generationStyle
        val newLine = if (generationStyle.isHtml) "<br/>" else "\n"
        // Closing blocks are added only for mail styles; other styles end with the recap.
        if (generationStyle.isForMail) {
            if (hasDisplayedPrice) {
                val (price, ecotax) = CartEmailGenerator.sumTotals(allItems)
                infoBuilder.append(CartEmailGenerator.formatPriceBlock(catalog, price, ecotax, mailOptions))
            }
            // The contact info goes before or after the courtesy text depending on the style, with
            // blank lines around it.
            if (generationStyle == MailStyle.MAIL_USER_INFO_BEFORE_COURTESY) {
                infoBuilder.append(newLine)
                infoBuilder.append(newLine)
                infoBuilder.append(
                    CartEmailGenerator.fillPlaceholders(Strings.CART_EMAIL_CONTACT, mailOptions, allItems)
                )
                infoBuilder.append(newLine)
                infoBuilder.append(newLine)
            }
            // Final advice appended at the very end.
            if (mailOptions.isSent) {
                infoBuilder.append(newLine)
                infoBuilder.append(newLine)
                infoBuilder.append(
                    CartEmailGenerator.fillPlaceholders(Strings.CART_EMAIL_COURTESY, mailOptions, allItems)
                )
            }
            if (generationStyle == MailStyle.MAIL_USER_INFO_AFTER_COURTESY) {
                infoBuilder.append(newLine)
                infoBuilder.append(newLine)
                infoBuilder.append(
                    CartEmailGenerator.fillPlaceholders(Strings.CART_EMAIL_CONTACT, mailOptions, allItems)
                )
                infoBuilder.append(newLine)
                infoBuilder.append(newLine)
            }
        }
        val content = output.append(infoBuilder.toString()).toString()
        val mailBody: String
        val document: String?
        if (mailOptions.generationStyle.isForMail) {
            // Mail styles put everything in the body. Other styles put the content in the document
            // and use the generic text as body.
            mailBody = content
            document = null
        } else {
            mailBody = CartEmailGenerator.fillPlaceholders(Strings.CART_EMAIL_GENERIC_TEXT, mailOptions, items)
            document = content
        }
        val subject = when (mailOptions.subjectStyle) {
            // CLASSIC uses the model's subject text; PRODUCT_NAMES joins the entries recapText
            // added, as in "Alba, Nova".
            SubjectStyle.CLASSIC -> Model.instance().text(Strings.CART_EMAIL_SUBJECT)
            // The subjects are the entries that recapText adds for each item.
            SubjectStyle.PRODUCT_NAMES -> subjects.joinToString(", ")
        }
        // The arguments are in the order subject, body, document and attachments, with the
        // document null for mail styles.
        return MailContent(subject, mailBody, document, attachments)
    }

    override fun showRecapSummary(
        items: List<ProjectRecapView>,
        senderVersion: ProjectOutputType,
        onError: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Stored before starting, because the steps that follow read recapItems.
        recapItems = items
        // The direct send uses DIRECT_SEND, whose mails never ask to empty the cart.
        val targetManager = ProcessManagers.DIRECT_SEND
        // Unlike the cart flow, this one starts from the given sender version rather than from the
        // quote setting.
        val step = getManager(targetManager)
            .start(
                senderVersion,
                ActionAdapter(onError),
                ActionAdapter(onSuccess)
            )
        handleStep(step, targetManager)
    }

    /**
     * Show the cart emptying dialog again when a manager is still pending.
     */
    override fun onResume() {
        // When the empty-cart dialog is not already present under its tag and a manager is still
        // pending, the dialog is shown again.
        val emptyCartDialog = activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.EMPTY_AFTER_MAIL.tag(this)) as MessageDialog?
        if (null == emptyCartDialog && hasPendingManager()) {
            MessageDialog
                .newInstance(
                    true,
                    getFlavorString(R.string.empty_cart),
                    getFlavorString(R.string.empty_cart),
                    getFlavorString(R.string.empty)
                )
                .apply { onConfirm = emptyCartClickListener }
                .apply { onDismissed = emptyCartDismissListener }
                .also {
                    it.show(activity!!.supportFragmentManager, DialogTag.EMPTY_AFTER_MAIL.tag(this))
                }
        }
    }

    /**
     * Restore the listeners of the sender dialogs and the cart emptying dialog.
     */
    override fun onStart() {
        // An empty-cart dialog kept from before recreation gets this instance's listeners instead
        // of a second dialog being shown.
        val emptyCartDialog = activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.EMPTY_AFTER_MAIL.tag(this)) as MessageDialog?
        if (emptyCartDialog != null) {
            // Reattach to the existing dialog.
            emptyCartDialog.onConfirm = emptyCartClickListener
            emptyCartDialog.onDismissed = emptyCartDismissListener
        } else if (hasPendingManager()) {
            // Restart dialog if pending.
            MessageDialog
                .newInstance(
                    true,
                    getFlavorString(R.string.empty_cart),
                    getFlavorString(R.string.empty_cart),
                    getFlavorString(R.string.empty)
                )
                .apply { onConfirm = emptyCartClickListener }
                .apply { onDismissed = emptyCartDismissListener }
                .also {
                    it.show(activity!!.supportFragmentManager, DialogTag.EMPTY_AFTER_MAIL.tag(this))
                }
        }

        // Restore manager.
        (activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.CONNECTOR.tag(this)) as ProcessingDialog?)
            ?.let {
                // Dialogs kept from before recreation are found by tag and bound again with the
                // key stored in their dialogKey, so their callbacks reach this instance's
                // managers.
                it
                    .also { bindDialogListeners(it, it.dialogKey as ProcessManagers) }
                    .also { it.callback = flowController }
            }

        (activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.PASSWORD.tag(this)) as PasswordDialog?)
            ?.let {
                it
                    .also { bindDialogListeners(it, it.dialogKey as ProcessManagers) }
                    .also { it.listener = this }
            }

        (activity!!.supportFragmentManager
            .findFragmentByTag(DialogTag.PHONE_AND_STORE.tag(this)) as SenderFormDialog?)
            ?.let {
                it
                    .also { bindDialogListeners(it, it.dialogKey as ProcessManagers) }
                    .also { it.setListener(this) }
            }
    }

    /**
     * Keys of the subscriptions started by this controller.
     */
    enum class DialogAction {
        /**
         * The only subscription key, used for the cart removal started from the empty-cart dialog.
         */
        REMOVE,
    }

    /**
     * The various processes, the active cart or just wish to send the effective selection.
     */
    enum class ProcessManagers(internal val emptyCartOptionOnMailReturn: Boolean) {
        /**
         * CART asks whether to empty the cart once a mail has been sent.
         */
        CART(
            true
        ),
        /**
         * DIRECT_SEND never sets the pending flag.
         */
        DIRECT_SEND(
            false
        );
    }

    /**
     * List of tags for dialogs.
     */
    enum class DialogTag {
        CONNECTOR,
        CONNECTOR_INFO,
        EMAIL,
        EMPTY_AFTER_MAIL,
        PASSWORD,
        PHONE_AND_STORE,
        WEBVIEW_INFO;

        fun tag(controller: ActivityFragmentBase): String {
            // The tag is built from this enum's name and passed through the controller's keyFor.
            // For example, PASSWORD gives "SenderControllerDialog-PASSWORD" before keyFor.
            return controller.keyFor("SenderControllerDialog-$name")
        }
    }
}
