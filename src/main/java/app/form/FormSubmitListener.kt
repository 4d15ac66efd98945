package app.form

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * Form submission listener.
 */
interface FormSubmitListener {
    /**
     * The result is null when no submission result is available.
     */
    fun onSubmitted(value: Any?, success: SenderFormResult?)
}
