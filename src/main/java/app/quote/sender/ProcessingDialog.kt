/*
 * Runs one dialog through three panels of a single inflated layout: a confirmation panel, a
 * waiting panel and a result panel. updateStateViews shows the panel that matches the current
 * step. The step begins at START. It moves to PROCESSING when the confirm button is pressed, or
 * when the dialog starts if auto-start is set in the arguments. It moves to RESULTS or ERROR only
 * when outside code calls setResults or setError. The callback hears when processing starts, when
 * it pauses and when results are acknowledged. The step, message and value are saved so a
 * recreated dialog reopens on the same panel.
 */
package app.quote.sender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.catalog.actions.ResourceHelper
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Handles a simple display-process-achieved dialog loop
 */
class ProcessingDialog : ConfirmationDialogFragment() {
    /**
     * Implement your behavior here
     */
    interface ProcessingCallback {
        /**
         * When the processing is supposed to start
         */
        fun onProcessingStarted(dialogKey: Any, identifier: String?)

        /**
         * When the processing should pause
         */
        fun onProcessingPaused(dialogKey: Any, identifier: String?)

        /**
         * Called when the user has acknowledged the results
         */
        fun onResultConfirmed(dialogKey: Any)
    }

    /**
     * The different steps for the dialog
     */
    enum class ProcessingSteps {
        /**
         * Failed
         */
        ERROR,
        /**
         * In process of being done
         */
        PROCESSING,
        /**
         * Results should be displayed
         */
        RESULTS,
        /**
         * The user should confirm or reject the request
         */
        START
    }

    /**
     * Receives the processing events
     */
    var callback: ProcessingCallback? = null

    /**
     * If the dialog should start the processing directly or wait for user confirmation
     */
    private val autoStart: Boolean by lazy { arguments?.getBoolean("AutoStartKey") ?: false }
    /**
     * Current step: restored in onCreate, saved in onSaveInstanceState, and read by
     * updateStateViews, onStart and onPause.
     */
    private var state: ProcessingSteps = ProcessingSteps.START
    /**
     * These views stay null until configureBuilder runs during onCreateDialog. Because
     * updateStateViews dereferences them with !!, it must not run before the dialog is built, and
     * neither may setResults or setError, which call it.
     */
    var confirmationContainer: View? = null
    var waitingContainer: View? = null
    var resultContainer: View? = null
    var resultConfirmButton: View? = null
    var resultMessageView: TextView? = null
    var resultMessage: String? = ""
    var resultValue: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each saved field is read only when its key is present, so on first creation the dialog
        // starts at START with an empty message and value.
        state = if (savedInstanceState != null && savedInstanceState.containsKey("CURRENT_STATE_SAVING_KEY")) {
            savedInstanceState.getSerializable("CURRENT_STATE_SAVING_KEY") as ProcessingSteps
        } else {
            ProcessingSteps.START
        }
        resultMessage = if (savedInstanceState != null && savedInstanceState.containsKey("RESULT_MESSAGE_SAVING_KEY")) {
            savedInstanceState.getString("RESULT_MESSAGE_SAVING_KEY")
        } else ""
        resultValue = if (savedInstanceState != null && savedInstanceState.containsKey("RESULT_VALUE_SAVING_KEY")) {
            savedInstanceState.getString("RESULT_VALUE_SAVING_KEY")
        } else ""
    }

    /**
     * Also drops the processing callback, so no later step event reaches it; after this,
     * startProcessing just dismisses.
     */
    override fun clearListeners() {
        super.clearListeners()
        callback = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Runs from the superclass's onCreateDialog before the dialog is created. Arguments must
        // be set, and any text key missing from them leaves that view's text null.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_processing, null, false)
        val arguments: Bundle = arguments!!
        // Confirmation part
        confirmationContainer = contentView.findViewById(R.id.dialog_processing_confirmation_container)
        contentView.findViewById<TextView>(R.id.dialog_processing_confirm_message).apply {
            text = arguments.getString("ConfirmationMessageKey", null)
        }
        contentView.findViewById<TextView>(R.id.dialog_processing_confirm_negative).apply {
            text = arguments.getString("ConfirmationNegativeKey", null)
            // The index given to each ProcessingButtonListener decides what a click on that view
            // does.
            setOnClickListener(ProcessingButtonListener(this@ProcessingDialog, CANCEL_BUTTON))
        }
        contentView.findViewById<TextView>(R.id.dialog_processing_confirm_positive).apply {
            text = arguments.getString("ConfirmationPositiveKey", null)
            setOnClickListener(ProcessingButtonListener(this@ProcessingDialog, CONFIRM_BUTTON))
        }
        // Waiting part
        waitingContainer = contentView.findViewById(R.id.dialog_processing_waiting_container)
        contentView.findViewById<TextView>(R.id.dialog_processing_waiting_message).apply {
            text = arguments.getString("WaitingMessageKey", null)
        }
        // Result part
        resultContainer = contentView.findViewById(R.id.dialog_processing_result_container)
        // Kept as a field so the ERROR step can hide it, which leaves only the dismiss button, and
        // that closes without acknowledging.
        resultConfirmButton = contentView.findViewById<TextView>(R.id.dialog_processing_result_button_confirm).apply {
            text = arguments.getString("RESULT_CONFIRM_KEY", null)
            setOnClickListener(ProcessingButtonListener(this@ProcessingDialog, RESULT_CLOSE_BUTTON))
        }
        resultMessageView = contentView.findViewById<TextView>(R.id.dialog_processing_result_message)!!
        contentView.findViewById<TextView>(R.id.dialog_processing_result_button_dismiss).apply {
            text = arguments.getString("RESULT_CLOSE_KEY", null)
            setOnClickListener(ProcessingButtonListener(this@ProcessingDialog, RESULT_DISMISS_BUTTON))
        }
        builder.setView(contentView)
    }

    /**
     * Moves to PROCESSING only when a callback is set. It needs a DialogKey argument, and the
     * identifier passed on is null when ProcessingIdentifierKey is absent.
     */
    fun startProcessing() {
        callback?.let { callback ->
            state = ProcessingSteps.PROCESSING
            val dialogKey = dialogKey!!
            callback.onProcessingStarted(dialogKey, arguments!!.getString("ProcessingIdentifierKey"))
            updateStateViews()
        } ?: run {
            // no callback provided
            dismiss()
        }
    }

    /** Shows the processing's result: [message]; [value] is kept with it across recreation, not shown. */
    fun setResults(message: String, value: String?) {
        state = ProcessingSteps.RESULTS
        resultMessage = message
        resultValue = value
        updateStateViews()
    }

    /** Shows the processing's failure with [message]. */
    fun setError(message: String) {
        state = ProcessingSteps.ERROR
        resultMessage = message
        updateStateViews()
    }

    fun closeResults() {
        // An error is closed without calling onResultConfirmed. In any other step a callback must
        // be set, since it is dereferenced with !!.
        if (state != ProcessingSteps.ERROR) {
            val dialogKey = dialogKey!!
            callback!!.onResultConfirmed(dialogKey)
        }
        dismiss()
    }

    /**
     * Every branch sets cancelability and animates all three containers. That lets onStart call it
     * again to re-apply the current step's panels after the views are rebuilt.
     */
    fun updateStateViews() {
        when (state) {
            ProcessingSteps.PROCESSING -> {
                // While processing runs, back press and outside touch cannot dismiss the dialog;
                // every other step makes it cancelable again.
                isCancelable = false
                AnimationBuilder(confirmationContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    start()
                }
                AnimationBuilder(waitingContainer!!, AnimationType.ALPHA_IN).start()
                AnimationBuilder(resultContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    start()
                }
            }
            ProcessingSteps.RESULTS -> {
                isCancelable = true
                resultMessageView!!.text = resultMessage
                // Results use the primary text color and errors use red, in the same message view.
                resultMessageView!!.setTextColor(ResourceHelper.getColorCompat(context!!, R.color.primaryTextColor))
                AnimationBuilder(confirmationContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    start()
                }
                AnimationBuilder(waitingContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    start()
                }
                // Made visible again because an earlier ERROR step may have hidden it.
                resultConfirmButton!!.visibility = View.VISIBLE
                AnimationBuilder(resultContainer!!, AnimationType.ALPHA_IN).start()
            }
            ProcessingSteps.ERROR -> {
                isCancelable = true
                resultMessageView!!.text = resultMessage
                resultMessageView!!.setTextColor(ResourceHelper.getColorCompat(context!!, R.color.red_400))
                AnimationBuilder(confirmationContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    start()
                }
                AnimationBuilder(waitingContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    start()
                }
                resultConfirmButton!!.visibility = View.GONE
                AnimationBuilder(resultContainer!!, AnimationType.ALPHA_IN).start()
            }
            ProcessingSteps.START -> {
                isCancelable = true
                AnimationBuilder(confirmationContainer!!, AnimationType.ALPHA_IN).apply {
                    // Every animation in the START step has zero duration.
                    duration = 0L
                    start()
                }
                AnimationBuilder(waitingContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    duration = 0L
                    start()
                }
                AnimationBuilder(resultContainer!!, AnimationType.ALPHA_OUT).apply {
                    reversed = true
                    duration = 0L
                    start()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Auto-start fires only from START, so a dialog reopened on RESULTS or ERROR just redraws
        // its panel. A run that onPause reset to START starts again here when auto-start is set.
        if (state == ProcessingSteps.START && autoStart) {
            startProcessing()
        } else {
            updateStateViews()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The enum is stored as a Serializable and cast back in onCreate.
        outState.putSerializable("CURRENT_STATE_SAVING_KEY", state)
        outState.putString("RESULT_MESSAGE_SAVING_KEY", resultMessage)
        outState.putString("RESULT_VALUE_SAVING_KEY", resultValue)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground mid-processing tells the callback to pause and falls back to
        // START. The next onStart then restarts it (with auto-start) or shows the confirmation
        // panel again. A callback must be set here.
        if (state == ProcessingSteps.PROCESSING) {
            val dialogKey = dialogKey!!
            callback!!.onProcessingPaused(dialogKey, arguments!!.getString("ProcessingIdentifierKey"))
            state = ProcessingSteps.START
        }
    }

    /**
     * Turns a click on one of the custom layout's buttons into the matching dialog action, chosen
     * by index.
     */
    private class ProcessingButtonListener(
        private val dialog: ProcessingDialog,
        private val index: Int,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                ProcessingDialog.CONFIRM_BUTTON -> {
                    dialog.startProcessing()
                }
                ProcessingDialog.RESULT_CLOSE_BUTTON -> dialog.closeResults()
                // Both of these close the dialog without notifying the callback.
                ProcessingDialog.CANCEL_BUTTON, ProcessingDialog.RESULT_DISMISS_BUTTON -> dialog.dismiss()
            }
        }
    }

    companion object {
        /**
         * Button indexes passed to ProcessingButtonListener; they only need to be distinct.
         */
        private const val CANCEL_BUTTON = 0
        private const val CONFIRM_BUTTON = 1
        private const val RESULT_CLOSE_BUTTON = 2
        private const val RESULT_DISMISS_BUTTON = 3
    }
}
