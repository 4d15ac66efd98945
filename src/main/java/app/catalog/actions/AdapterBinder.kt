/*
 * Takes the map of input types to string adapters produced on the LocalTagsLoader pipeline and
 * attaches each adapter to the owner's view for that type. Views that are not
 * AutoCompleteTextViews are skipped.
 */
package app.catalog.actions

import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ArrayAdapter
import io.reactivex.rxjava3.functions.Consumer

/**
 * Sets the tag suggestion adapters on the matching input views
 */
class AdapterBinder<T : Any>(private val owner: LocalTagsLoader) : Consumer<T>
{
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: T) {
        val adapters = value as Map<ProjectInputsForm.InputType, ArrayAdapter<String?>>
        // With no tag views there is nothing to bind to.
        if (owner.tags.isEmpty())
            return
        adapters.entries.forEach { entry ->
            owner.tags[entry.key].let {
                if (it is EditText && it is AutoCompleteTextView)
                    it.setAdapter(entry.value)
            }
        }
    }
}
