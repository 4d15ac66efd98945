/*
 * Refreshes the catalog bottom bar from the search state's button states. When checked, the back
 * button gets a close or arrow icon, depending on whether a previous item exists, and a text label
 * only in landscape. The search button gets a click listener and a neutral or opaque colour set
 * depending on whether it is pinned. The see-all button is toggled and, when shown, wired up. The
 * two click listeners are PartActionClickListener instances built with this updater and the
 * indices 0 and 1.
 */
package app.catalog.child.mappers

import androidx.appcompat.content.res.AppCompatResources
import app.catalog.actions.CatalogText
import app.catalog.view.CatalogView
import app.showcase.ButtonStyleable
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.views.TalrerelButton
import unnamed.PartActionClickListener

class ToolbarButtonsUpdater(
    val fragment: CatalogFragment,
    val item: CatalogItem
) : (CatalogFragment.BottomBar) -> Unit {

    override fun invoke(entry: CatalogFragment.BottomBar) {
        val hasBackButton =
            fragment.catalogController!!.searchState.buttonStates.isChecked(CatalogView.CatalogAction.BACK)
        entry.setButtonState(CatalogFragment.BottomButton.BACK, hasBackButton)

        // The icon and label are only touched while the back button is shown.
        if (hasBackButton) {
            val previousItem = fragment.catalogController!!.searchState.itemsState?.previous
            val button = entry.getButton(CatalogFragment.BottomButton.BACK) as TalrerelButton

            // A null previous item selects the close presentation; otherwise the arrow is used,
            // with a landscape label naming the previous item.
            if (previousItem == null) {
                // CLOSE
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_close, 0, 0, 0)
                if (entry.isLandscape) {
                    button.setText(fragment.getString(R.string.close))
                }
            } else {
                // ARROW
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_arrow_left, 0, 0, 0)

                if (entry.isLandscape) {
                    // Main-category and catalog items share the generic catalogs label. Other
                    // items use their category name, falling back to the catalog name, which must
                    // then be non-null.
                    when (previousItem.itemType) {
                        CatalogItem.ItemType.MAIN_CATEGORIES,
                        CatalogItem.ItemType.CATALOGS -> button.setText(fragment.getString(R.string.catalogs))
                        else -> {
                            val category = previousItem.category
                            if (category != null) {
                                button.text = CatalogText
                                    .getCategoryDisplayName(entry.context, category)
                            } else {
                                button.text = CatalogText.getCatalogDisplayName(
                                    entry.context,
                                    previousItem.catalog!!
                                )
                            }
                        }
                    }
                }
            }
            // In portrait the label is cleared so only the icon remains, whatever text was set
            // earlier.
            if (!entry.isLandscape) {
                button.text = null
            }
        }

        val hasSearchButton = fragment.catalogController!!.searchState.buttonStates.isChecked(
            CatalogView.CatalogAction.SEARCH
        )
        entry.setButtonState(CatalogFragment.BottomButton.SEARCH, hasSearchButton)
        if (hasSearchButton) {
            // The listener is reattached on every refresh while the search button is shown.
            entry.getButton(CatalogFragment.BottomButton.SEARCH)
                .setOnClickListener(PartActionClickListener(0, this))
            val searchButton = entry.getButton(CatalogFragment.BottomButton.SEARCH) as ButtonStyleable
            // Pinned search uses the neutral themable colours, otherwise the opaque background
            // colours; in both cases the top colour and the drawable tint share one colour list.
            if (fragment.catalogController!!.searchState.buttonStates
                    .isPinned(CatalogView.CatalogAction.SEARCH)
            ) {
                searchButton.setBackgroundTint(AppCompatResources.getColorStateList(
                    entry.context,
                    R.color.buttons_themable_neutral_background
                ))
                searchButton.setTopColor(AppCompatResources.getColorStateList(
                    entry.context,
                    R.color.button_themable_neutral_top_color
                ))
                searchButton.setDrawableTint(AppCompatResources.getColorStateList(
                    entry.context,
                    R.color.button_themable_neutral_top_color
                ))
            } else {
                searchButton.setBackgroundTint(AppCompatResources.getColorStateList(
                    entry.context,
                    R.color.buttons_background_opaque
                ))
                searchButton.setTopColor(AppCompatResources.getColorStateList(
                    entry.context,
                    R.color.buttons_background_opaque_top_color
                ))
                searchButton.setDrawableTint(AppCompatResources.getColorStateList(
                    entry.context,
                    R.color.buttons_background_opaque_top_color
                ))
            }
        }

        // See-all is enabled and given its listener only when its action is checked; otherwise it
        // is just disabled.
        if (fragment.catalogController!!.searchState.buttonStates.isChecked(
                CatalogView.CatalogAction.SEE_ALL
            )) {
            entry.setButtonState(CatalogFragment.BottomButton.SEE_ALL, true)

            entry.getButton(CatalogFragment.BottomButton.SEE_ALL)
                .setOnClickListener(PartActionClickListener(1, this))
        } else {
            entry.setButtonState(CatalogFragment.BottomButton.SEE_ALL, false)
        }
    }
}
