package app.catalog.child.mappers

import android.view.View
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment

/**
 * Click listener for the submit button.
 *
 * @property owner holds the contact form fragment.
 */
class ValidateClickListener(val owner: CatalogContactFormFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // ContactFormSubmitAction does the validation and sending, run through the fragment's
        // withView.
        owner.withView(ContactFormSubmitAction(owner))
    }
}
