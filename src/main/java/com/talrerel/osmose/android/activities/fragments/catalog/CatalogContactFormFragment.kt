/*
 * Builds the catalog contact form screen. On attach it resolves the CatalogView tab from the
 * controller. On view creation it sets the labels, refills the contact fields with the last values
 * stored in AppPreferences, and wires the validate button and four photo slots. ContactFormHolder
 * finds each widget by id the first time it is read. Each photo slot passes its index (0 to 3) and
 * the fragment to its add and remove listeners. photoUris keeps one nullable entry for each of
 * those slots.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.child.mappers.PhotoAddClickListener
import app.catalog.child.mappers.PhotoRemoveClickListener
import app.catalog.child.mappers.ValidateClickListener
import app.showcase.BaseContent as BaseViewHolder
import app.catalog.view.CatalogView
import app.configurator3.getFlavorString
import app.preferences.AppPreferences
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView

class CatalogContactFormFragment : BaseFragment<CatalogContactFormFragment.ContactFormHolder>() {
    companion object {
        /**
         * Index of the first photo slot; the other three slots use the literals 1, 2 and 3 in
         * onCreateView.
         */
        const val DEFAULT_INDEX: Int = 0

        // Wires the add and remove buttons of the photo slot at the given index
        @JvmStatic
        fun bindPhotoButtons(
            fragment: CatalogContactFormFragment,
            addButton: TalrerelImageButton,
            removeButton: TalrerelImageButton,
            photoView: TalrerelImageView,
            index: Int
        ) {
            // Both listeners get the same photoView and removeButton, so either one can act on the
            // slot's image and its remove button; the index tells them which slot they belong to.
            addButton.setOnClickListener(PhotoAddClickListener(fragment, index, photoView, removeButton))
            // The remove listener uses the same index as the add listener built just above, so a
            // slot's two buttons always refer to the same slot.
            removeButton.setOnClickListener(PhotoRemoveClickListener(fragment, index, photoView, removeButton))
        }
    }

    /**
     * Holds one nullable Uri for each photo slot, and every entry starts as null. Its size of 4
     * matches the indexes 0 to 3 passed to bindPhotoButtons, so a fifth slot would need a larger
     * array or index 4 would fall out of bounds.
     */
    @JvmField
    val photoUris: Array<Uri?> = arrayOfNulls(4)

    /**
     * Stays null until onAttach assigns it.
     */
    @JvmField
    var catalogController: CatalogView? = null

    /**
     * Gives BaseFragment the holder type that withView hands to its callback.
     */
    override fun createViewHolder(root: View) = ContactFormHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Resolves the controller during attach so it is set before the view is built; a null
        // controller or targetedController throws here rather than later.
        catalogController = controller!!.getTab(targetedController!!) as CatalogView
                ?: throw ClassCastException("${requireActivity().localClassName} must implement CatalogController")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated before withView runs, so the holder's lookups by id refer to
        // widgets in fragment_catalog_contact_form.
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_catalog_contact_form)
        // This is an anonymous function, not a lambda with receiver, so this means the fragment
        // and not the holder; that is why ValidateClickListener and bindPhotoButtons receive the
        // fragment.
        withView(fun(holder: ContactFormHolder) {
            holder.title.text = holder.getFlavorString(R.string.contact_form)
            holder.presentation.text = holder.getFlavorString(R.string.sentence_contact_form)
            holder.validateButton.text = holder.getFlavorString(R.string.validate)
            holder.validateButton.setOnClickListener(ValidateClickListener(this))
            holder.companyLayout.hint = holder.getFlavorString(R.string.company)
            // Each text field is refilled from the value saved under its LAST_* key, so a
            // returning user sees what they entered before; the wish field has no such key and is
            // not refilled here.
            holder.companyEditText.setText(AppPreferences.getString(holder.context, "LAST_COMPANY"))
            // An asterisk is added only to the first name, last name, email and wish hints; for
            // example, a label Email becomes Email*.
            holder.firstNameLayout.hint = "${holder.getFlavorString(R.string.firstname)}*"
            holder.firstNameEditText.setText(AppPreferences.getString(holder.context, "LAST_FIRST_NAME"))
            holder.lastNameLayout.hint = "${holder.getFlavorString(R.string.name)}*"
            holder.lastNameEditText.setText(AppPreferences.getString(holder.context, "LAST_LAST_NAME"))
            holder.emailLayout.hint = "${holder.getFlavorString(R.string.email)}*"
            holder.emailEditText.setText(AppPreferences.getString(holder.context, "LAST_EMAIL"))
            holder.streetLayout.hint = holder.getFlavorString(R.string.street)
            holder.streetEditText.setText(AppPreferences.getString(holder.context, "LAST_ADDRESS_STREET"))
            holder.zipCodeLayout.hint = holder.getFlavorString(R.string.postal_code)
            holder.zipCodeEditText.setText(AppPreferences.getString(holder.context, "LAST_ADDRESS_ZIPCODE"))
            holder.cityLayout.hint = holder.getFlavorString(R.string.city)
            holder.cityEditText.setText(AppPreferences.getString(holder.context, "LAST_ADDRESS_CITY"))
            holder.wishLayout.hint = "${holder.getFlavorString(R.string.specify_wish)}*"
            holder.addPhotosTitle.text = holder.getFlavorString(R.string.add_photos)

            // The indexes DEFAULT_INDEX (0) through 3 map to holder slots 1 to 4 in order, and
            // each must stay within the bounds of photoUris.
            bindPhotoButtons(this, holder.addPhotoButton1, holder.removePhotoButton1, holder.photoView1, DEFAULT_INDEX)
            bindPhotoButtons(this, holder.addPhotoButton2, holder.removePhotoButton2, holder.photoView2, 1)
            bindPhotoButtons(this, holder.addPhotoButton3, holder.removePhotoButton3, holder.photoView3, 2)
            bindPhotoButtons(this, holder.addPhotoButton4, holder.removePhotoButton4, holder.photoView4, 3)
        })
        return view
    }

    /**
     * Each widget is found by id once, on first access, and then cached by lazy, so the holder
     * must not be read before its root view holds these ids.
     */
    class ContactFormHolder(root: View) : BaseViewHolder(root) {
        val title by lazy { findView<TalrerelTextView>(R.id.catalog_contact_form_title) }
        val presentation by lazy { findView<TalrerelTextView>(R.id.catalog_contact_form_presentation) }
        val validateButton by lazy { findView<TalrerelButton>(R.id.catalog_contact_form_validate) }
        val addPhotosTitle by lazy { findView<TalrerelTextView>(R.id.catalog_contact_form_add_photos_title) }

        val photoView1 by lazy { findView<TalrerelImageView>(R.id.catalog_contact_form_photo_1) }
        val addPhotoButton1 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_1) }
        val removePhotoButton1 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_1) }

        val photoView2 by lazy {  findView<TalrerelImageView>(R.id.catalog_contact_form_photo_2) }
        val addPhotoButton2 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_2) }
        val removePhotoButton2 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_2) }

        val photoView3 by lazy {  findView<TalrerelImageView>(R.id.catalog_contact_form_photo_3) }
        val addPhotoButton3 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_3) }
        val removePhotoButton3 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_3) }

        val photoView4 by lazy {  findView<TalrerelImageView>(R.id.catalog_contact_form_photo_4) }
        val addPhotoButton4 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_4) }
        val removePhotoButton4 by lazy { findView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_4) }

        /**
         * Each form field is a pair: the TextInputLayout carries the hint and the TalrerelEditText
         * carries the text.
         */
        val companyLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_company) }
        val companyEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_company_edit_text) }

        val firstNameLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_first_name) }
        val firstNameEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_first_name_edit_text) }

        val lastNameLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_last_name) }
        val lastNameEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_last_name_edit_text) }

        val emailLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_email) }
        val emailEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_email_edit_text) }

        val streetLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_street) }
        val streetEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_street_edit_text) }

        val zipCodeLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_zipcode) }
        val zipCodeEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_zipcode_edit_text) }

        val cityLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_city) }
        val cityEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_city_edit_text) }

        val wishLayout by lazy { findView<TextInputLayout>(R.id.catalog_contact_form_wish) }
        val wishEditText by lazy { findView<TalrerelEditText>(R.id.catalog_contact_form_wish_edit_text) }
    }
}
