package app.form

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Form submission listener.
 */
interface FormSubmitListener {
    /**
     * Receives the key the form was opened with and the values the user submitted.
     */
    fun onSubmitted(value: Any, success: SenderFormResult)
}
