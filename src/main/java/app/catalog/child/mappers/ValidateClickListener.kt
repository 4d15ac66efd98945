package app.catalog.child.mappers

import android.view.View

/**
 * Click listener for the submit button.
 *
 * @property owner holds the contact form fragment.
 */
class ValidateClickListener(val owner: ContactFormBinder) : View.OnClickListener {
    override fun onClick(v: View) {
        // ContactFormSubmitAction does the validation and sending, run through the fragment's
        // withView.
        owner.fragment.withView(ContactFormSubmitAction(owner.fragment))
    }
}
