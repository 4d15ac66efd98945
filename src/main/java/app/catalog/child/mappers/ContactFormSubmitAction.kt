/*
 * Handles the contact form's submit. It checks four required fields and shows or clears an error
 * on each one's layout. When all four are filled, it builds a plain-text mail body from the
 * non-blank fields and saves most of them to AppPreferences. It then starts an e-mail intent to
 * the flavor's default address, with the picked photos attached as files. ValidateClickListener
 * runs it through the fragment's withView, which supplies the holder.
 */
package app.catalog.child.mappers

import app.catalog.actions.EmailIntentHelper
import app.configurator3.getFlavorString
import app.configurator3.withColon
import app.preferences.AppPreferences
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.jcbordelet.R
import java.io.File

/**
 * Lambda implementation that: validates the contact form and, when it is valid, starts an
 * e-mail intent with its content and the picked photos.
 *
 * @property fragment is the view to display.
 */
class ContactFormSubmitAction(
    val fragment: CatalogContactFormFragment
) : (CatalogContactFormFragment.ContactFormHolder) -> Unit {

    override fun invoke(holder: CatalogContactFormFragment.ContactFormHolder) {
        // hasError gathers every failure, so each required field is checked in one pass and each
        // layout shows its own message instead of stopping at the first blank field.
        var hasError = false

        // Blank means null, empty or whitespace only. Setting error to null in the else branch
        // clears a message left from an earlier submit.
        if ((holder.firstNameEditText.text).isNullOrBlank()) {
            holder.firstNameLayout.error = getFlavorString(
                holder, R.string.sentence_warning_empty_fname
            )
            hasError = true
        }
        else {
            holder.firstNameLayout.error = null
        }

        if ((holder.lastNameEditText.text).isNullOrBlank()) {
            holder.lastNameLayout.error = getFlavorString(
                holder, R.string.sentence_warning_empty_lname
            )
            hasError = true
        }
        else {
            holder.lastNameLayout.error = null
        }

        // Only blankness is checked for the e-mail field; no format test is made here.
        if ((holder.emailEditText.text).isNullOrBlank()) {
            holder.emailLayout.error = getFlavorString(
                holder, R.string.error_bad_email
            )
            hasError = true
        }
        else {
            holder.emailLayout.error = null
        }

        // The required fields are first name, last name, e-mail and wish. Company, street, zip
        // code and city may be left blank.
        if ((holder.wishEditText.text).isNullOrBlank()) {
            holder.wishLayout.error = getFlavorString(
                holder, R.string.sentence_warning_empty_wish
            )
            hasError = true
        }
        else {
            holder.wishLayout.error = null
        }

        // While any required field is blank, nothing is sent; the user sees only the layout
        // errors.
        if (!hasError) {
            // The body is the start text, then one line per non-blank field in a fixed order, then
            // the end text. For example, a first name of "Ann" adds the first-name label passed
            // through withColon, a space, "Ann" and a newline.
            val mailContent = run {
                val mailBuilder = StringBuilder()
                mailBuilder.append(
                    getFlavorString(holder, R.string.sentence_contact_form_mail_start)
                )
                (holder.companyEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    // Each non-blank field except the wish is stored under its LAST_ key before
                    // its line is appended. A blank optional field is neither stored nor written.
                    AppPreferences.instance.setString(holder.context, "LAST_COMPANY", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.company)
                            .withColon()
                        } $it\n"
                    )
                }

                (holder.firstNameEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    AppPreferences.instance.setString(holder.context, "LAST_FIRST_NAME", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.firstname)
                            .withColon()
                        } $it\n"
                    )
                }

                (holder.lastNameEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    AppPreferences.instance.setString(holder.context, "LAST_LAST_NAME", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.name)
                            .withColon()
                        } ${it}\n"
                    )
                }

                (holder.emailEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    AppPreferences.instance.setString(holder.context, "LAST_EMAIL", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.email)
                            .withColon()
                        } ${it}\n"
                    )
                }

                (holder.streetEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    AppPreferences.instance.setString(holder.context, "LAST_ADDRESS_STREET", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.street)
                            .withColon()
                        } $it\n"
                    )
                }

                (holder.zipCodeEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    AppPreferences.instance.setString(holder.context, "LAST_ADDRESS_ZIPCODE", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.postal_code)
                            .withColon()
                        } $it\n"
                    )
                }

                (holder.cityEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let {
                    AppPreferences.instance.setString(holder.context, "LAST_ADDRESS_CITY", it)
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.city)
                            .withColon()
                        } $it\n"
                    )
                }

                (holder.wishEditText.text)?.toString()?.takeIf { it.isNotBlank() }?.let { wishStr ->
                    mailBuilder.append(
                        "${getFlavorString(holder, R.string.specify_wish)
                            .withColon()
                        } $wishStr\n"
                    )
                }

                // The end text follows directly after the last field line, with no separator
                // added.
                mailBuilder.append(
                    getFlavorString(holder, R.string.sentence_contact_form_mail_end)
                )
                mailBuilder.toString()
            }
            // The attachments come from the fragment's photo slots. Empty slots and URIs without a
            // path are dropped, and each remaining path becomes a File, so removed photos are
            // never attached.
            EmailIntentHelper.sendEmail(
                fragment.requireContext(),
                body = mailContent,
                recipient = getFlavorString(holder, R.string.sender_email_default_address),
                attachments = fragment.photoUris
                    .filterNotNull()
                    .map { it.path }
                    .filterNotNull()
                    .map { filePath ->
                        File(filePath)
                    }
            )
        }
    }
}
