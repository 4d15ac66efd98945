/*
 * Runs the sending of a cart quote through a processing dialog. showConfirmation builds a
 * ProcessingDialog, sets this presenter as its callback and shows it under the CONNECTOR tag. The
 * dialog then calls onProcessingStarted, onResultConfirmed or onProcessingPaused.
 * onProcessingStarted picks one of two Rx pipelines by the step identifier and stores the quote id
 * on the manager's senderUrl. It subscribes through the controller's subscription bag under one
 * key. On success the result is written into the dialog found by its tag; on failure onQuoteError
 * shows an error and resets the manager.
 */
package app.catalog.cart.photo

import android.os.Bundle
import app.api.ApiRequests
import app.api.ApiServiceProvider
import app.api.AuthenticationResultParser
import app.api.QuoteSpiGenerator
import app.api.SpiSessionProvider
import app.cache.capture.CartMigration as CartStorage
import app.cache.capture.StorageDatabase
import app.catalog.actions.NetworkUtils
import app.catalog.cart.photo.SenderControllerImpl.DialogTag
import app.catalog.cart.photo.SenderControllerImpl.ProcessManagers
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.controller2.AppImplementation
import app.core.common.data.database.AppDatabaseHolder
import app.crash.report.CrashReport
import app.drawer.BaseActivity
import app.exceptions.CodedException
import d.a.a.a.navigation.sender.CartProcess as SenderProcess
import d.a.a.a.navigation.sender.CartProcess.CartProcessStep
import app.preferences.AppPreferences
import app.quote.sender.InfoDialog
import app.quote.sender.ProcessingDialog
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Objects

class QuoteSendPresenter(private val controller: SenderControllerImpl) :
    ProcessingDialog.ProcessingCallback {
    /**
     * This is the only key used in controller.subscriptionBag here. Both send pipelines are stored
     * under it, and onProcessingPaused disposes it.
     */
    enum class ConnectorType { CONNECTOR }

    /**
     * The activity is non-null asserted, so every member that touches context throws if the
     * controller has no activity.
     */
    private val context: BaseActivity
        get() = controller.activity!!

    /**
     * Moves the manager for this dialog to its next step and hands that step to the controller. id
     * must be a ProcessManagers, or the cast throws.
     */
    override fun onResultConfirmed(id: Any) {
        val managers = id as ProcessManagers
        val processing = controller.getManager(managers)
        val step = processing.nextStep()
        controller.handleStep(step, managers)
    }

    override fun onProcessingStarted(id: Any, identifier: String?) {
        val managers = id as ProcessManagers
        val processing: SenderProcess = controller.getManager(managers)
        var sender: Completable? = null
        // The CONNECTOR path sends the recap with four preference strings and records the quote
        // id. andThen clears the stored cart items only after the send completes without error.
        if (identifier == CartProcessStep.CONNECTOR.toString()) {
            sender = ApiRequests
                    .sendCartQuote(AppController.recapTypes, controller.recapItems!!, AppPreferences.instance.getString(context, "EXTERNAL_TOKEN_ID"), AppPreferences.instance.getString(context, "ECOLIX_LOGIN"),
                            AppPreferences.instance.getString(context, "ECOLIX_PASSWORD"), AppPreferences.instance.getString(context, "ECOLIX_STORE_CODE"))
                    .map { quoteId ->
                        processing.senderUrl = quoteId
                        // senderUrl is assigned before this check. A null id makes the check throw
                        // inside map, so the chain errors, the cart is not cleared and
                        // onQuoteError runs.
                        Objects.requireNonNull(quoteId, "The quote id was not correctly generated.")
                        Analytics.general.send(AnalyticsSink.EventAction.SEND_QUOTE)
                        quoteId
                    }
                    .ignoreElement()
                    .andThen((AppDatabaseHolder.instance!!.captureStore.get(StorageDatabase.StorageType.CART) as CartStorage).removeAllItems())
        } else if (identifier == CartProcessStep.SPI_CONNECTOR.toString()) {
            val items = controller.recapItems!!
            // A missing form result is replaced by an empty SenderFormResult, so QuoteSpiGenerator
            // always gets one.
            val result = if (processing.formResult == null) SenderFormResult() else processing.formResult

            val s = SpiSessionProvider.createSignature(context)
            // The signature goes in as a quoted string. The client id flavor string is inserted
            // without quotes, so it lands in the JSON exactly as stored.
            val data = """
                    {
                      "authToken": "$s",
                      "authClientID": ${getFlavorString(context, R.string.spi_client_id)}
                    }
                """.trimIndent()
            // The request runs on the io scheduler and is observed on the main thread. The
            // response is parsed into an authentication result, which QuoteSpiGenerator turns into
            // the quote id. This path does not clear the cart.
            sender = ApiServiceProvider.getAuthentication(context)
                    .authentication(data.toRequestBody("application/json".toMediaTypeOrNull()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(AuthenticationResultParser)
                    .flatMap(QuoteSpiGenerator(items, result!!, context))
                    .map { quoteId ->
                        processing.senderUrl = quoteId
                        Analytics.general.send(AnalyticsSink.EventAction.SEND_QUOTE)
                        quoteId
                    }
                    .ignoreElement()
        }
        // Any other identifier leaves sender null, and nothing is subscribed.
        if (sender != null) {
            val execute: Completable = sender
            controller.subscriptionBag
                    .replaceWith(ConnectorType.CONNECTOR) {
                        execute.subscribe({
                            // Success first switches the activity to the cart menu section. It
                            // then looks the dialog up by the same tag used in showConfirmation.
                            context.setFilters(AppImplementation.MenuSection.CART)
                            val generator = context.getSupportFragmentManager().findFragmentByTag(DialogTag.CONNECTOR.tag(controller)) as ProcessingDialog?
                            val url = processing.senderUrl
                            // A completed chain with no senderUrl is still treated as a failure
                            // and sent to onQuoteError.
                            if (url == null) {
                                onQuoteError(managers, NullPointerException("The quote result was not correctly generated."))
                                return@subscribe
                            }
                            // The dialog may no longer be in the fragment manager; in that case
                            // the result is only kept on the manager.
                            if (generator != null) {
                                val result = getFlavorString(context, R.string.sentence_quote_generated)
                                generator.setResults(result, url)
                            }
                        }, {
                            throwable -> onQuoteError(managers, throwable)
                        })
                    }
        }
    }

    override fun onProcessingPaused(id: Any, identifier: String?) {
        // Only a CONNECTOR pause disposes the subscription; an SPI_CONNECTOR request under the
        // same key keeps running. The manager is reset in every case.
        if (identifier != null && identifier == CartProcessStep.CONNECTOR.toString()) {
            controller.subscriptionBag
                    .dispose(ConnectorType.CONNECTOR)
        }
        controller.resetManager(id as ProcessManagers)
    }

    private fun onQuoteError(managers: ProcessManagers, throwable: Throwable) {
        // The outdated message needs all three conditions. For example, a CodedException with code
        // 410 while show_ecolix_parameters is false gets the generic failure message.
        val message = if (throwable is CodedException
                && context.getResources().getBoolean(R.bool.show_ecolix_parameters)
                && throwable.code == 410) {
            R.string.sentence_quote_fail_outdated
        } else {
            R.string.sentence_quote_fail
        }
        val generator = context.getSupportFragmentManager().findFragmentByTag(DialogTag.CONNECTOR.tag(controller)) as ProcessingDialog?
        if (generator != null) {
            generator.setError(getFlavorString(context, message))
        }
        // The manager is reset after the dialog shows the error. The throwable is then reported
        // silently through the activity.
        controller.resetManager(managers)
        context.showError(CrashReport.ErrorReport(CrashReport.ReportType.SILENT, throwable))
    }

    fun showConfirmation(managers: ProcessManagers, step: CartProcessStep) {
        // With no network only an InfoDialog is shown. No ProcessingDialog is created, so none of
        // the callbacks above fire.
        if (NetworkUtils.isConnected(context)) {
            val identifier = step.toString()
            val title = getFlavorString(controller, if (context.getResources().getBoolean(R.bool.show_ecolix_parameters)) R.string.quote_ecolix else R.string.quote)
            val confirmation = getFlavorString(controller, R.string.request_quote)
            val confirmationPositive = getFlavorString(controller, R.string.generate_quote)
            val confirmationNegative = getFlavorString(controller, android.R.string.cancel)
            val processing = getFlavorString(controller, R.string.processing)
            val close = getFlavorString(controller, R.string.close)
            val confirm = getFlavorString(controller, if (context.getResources().getBoolean(R.bool.show_ecolix_parameters)) R.string.open_ecolix else R.string.open_quote)
            // autoStart is true only for SPI_CONNECTOR.
            val autoStart = step == CartProcessStep.SPI_CONNECTOR
            val dialog = ProcessingDialog()
            val arguments = Bundle()
            arguments.putSerializable("DialogKey", managers)
            arguments.putString("TitleKey", title)
            arguments.putString("ConfirmationMessageKey", confirmation)
            arguments.putString("ConfirmationPositiveKey", confirmationPositive)
            arguments.putString("ConfirmationNegativeKey", confirmationNegative)
            arguments.putString("WaitingMessageKey", processing)
            arguments.putString("RESULT_CLOSE_KEY", close)
            arguments.putString("RESULT_CONFIRM_KEY", confirm)
            // This string comes back as identifier in onProcessingStarted and onProcessingPaused,
            // where it is compared with the step names.
            arguments.putString("ProcessingIdentifierKey", identifier)
            arguments.putBoolean("AutoStartKey", autoStart)
            dialog.setArguments(arguments)
            controller.bindDialogListeners(dialog, managers)
            dialog.callback = this
            // This tag must match the one used in the success and error lookups, or those lookups
            // find no dialog.
            dialog.show(context.getSupportFragmentManager(), DialogTag.CONNECTOR.tag(controller))
        } else {
            val dialog = InfoDialog.newInstance(getFlavorString(controller, if (context.getResources().getBoolean(R.bool.show_ecolix_parameters)) R.string.quote_ecolix else R.string.quote), getFlavorString(controller, R.string.sender_connector_no_network_message), getFlavorString(controller, android.R.string.ok))
            dialog.show(context.getSupportFragmentManager(), DialogTag.CONNECTOR_INFO.tag(controller))
        }
    }
}
