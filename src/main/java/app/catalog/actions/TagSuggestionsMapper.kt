package app.catalog.actions

import android.widget.ArrayAdapter
import app.catalog.actions.ProjectInputsForm.InputType
import app.preferences.AppPreferences
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOM
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOMER_NAME
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.USER_LOGIN

/**
 * Build an adapter to give suggestions for each kind of tag to user.
 *
 *
 * This mapper takes into account the tags already in the project
 */
internal class TagSuggestionsMapper<T, R>(private val state: LocalTagsLoader) : io.reactivex.rxjava3.functions.Function<List<LocalTag>, Map<Any, ArrayAdapter<String?>>> {

    /**
     * Builds one adapter per InputType, keyed in insertion order: CUSTOMER, LOGIN, TAGS.
     */
    override fun apply(tagPairs: List<LocalTag>): Map<Any, ArrayAdapter<String?>> {

        /*
    Step one : initialise the adapters
     */
        val tagsSuggestions = LinkedHashMap<Any, ArrayAdapter<String?>>()
        tagsSuggestions[InputType.CUSTOMER] = ArrayAdapter(state.context, android.R.layout.simple_dropdown_item_1line, ArrayList<String?>())
        tagsSuggestions[InputType.LOGIN] = ArrayAdapter(state.context, android.R.layout.simple_dropdown_item_1line, ArrayList<String?>())
        tagsSuggestions[InputType.TAGS] = ArrayAdapter(state.context, android.R.layout.simple_dropdown_item_1line, ArrayList<String?>())

        /*
    Step two : filter the suggestions already in project
     */

        // Get tags that are already in project for this kind of tag
        val projectName: ArrayList<String>
        if (state.project != null) {
            val projectTags = state.project!!.tagsOfCategory(CUSTOM)
            projectName = ArrayList<String>()
            for (tag in projectTags) {
                projectName.add(tag.name())
            }
        } else {
            projectName = ArrayList<String>()
        }

        // Whether the current user still has to be added to the login suggestions
        var countLogins = true

        // With no logged-in user, nothing extra is appended to the login suggestions.
        val user = AppPreferences.getInstance().getLogin()
        if (user == null) {
            countLogins = false
        }
        for (tagPair in tagPairs) {
            // Custom tags already on the project are left out. Customer and login suggestions are
            // not filtered and may repeat.
            if(tagPair.category() == CUSTOM.dbValue
                && !projectName.contains(tagPair.name())){
                tagsSuggestions[InputType.TAGS]!!.add(tagPair.name())
            }
            else if (tagPair.category() == CUSTOMER_NAME.dbValue){
                tagsSuggestions[InputType.CUSTOMER]!!.add(tagPair.name())
            }
            else if (tagPair.category() == USER_LOGIN.dbValue) {
                    // If the user's own login already appears among the tags, it is not added
                    // again at the end.
                    if (countLogins && tagPair.name() == user) {
                        // Self tag matches, don't count it
                        countLogins = false
                    }
                    tagsSuggestions[InputType.LOGIN]!!.add(tagPair.name())
                }

        }

        // Put autocompletion with the current user
        if (countLogins) {
            // Ensures the current user is always offered as a login suggestion.
            tagsSuggestions[InputType.LOGIN]!!.add(user)
        }
        return tagsSuggestions
    }


}
