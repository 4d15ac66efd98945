/*
 * Shows a furniture datasheet as a vertical list of description tabs. The description adapter
 * calls onDescriptionBound for each tab, and that method fills the full description, the details
 * header with its action buttons, the spec rows and the photo album from the current configuration
 * of a ConfigurationPresenter. onAttach takes that presenter and the catalog controller from the
 * targeted catalog tab. onCreate then builds the adapter, and onCreateView puts it into the
 * recycler. onDetach unregisters both and sets them to null. popUpState records whether an album
 * overlay fragment sits in the description container: setPosition2 opens the overlay, reset
 * removes it, and the state is saved and restored through the instance-state bundle. matches shows
 * a help showcase for one key, and setFilters re-binds the details tab when bookmarks change.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import app.drawer.RefreshHelper
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import app.controller.NavigationScreen.ScreenPlacement
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.get
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.TalrerelApplication
import app.drawer.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.cart.adapter.FurnitureDescAdapter as FurnitureDescriptionAdapter
import app.description.DatasheetViewHolder
import app.description.DescriptionHost
import app.description.FurnitureClickListener
import app.description.DescriptionScrollListener as ScrollListener
import app.cart.adapter.PhotoAdapter
import app.catalog.view.CatalogView as CatalogController
import app.configuration.view.ConfigurationActions
import app.configuration.view.ConfigurationPresenter
import app.configuration.view.ConfigurationReset
import com.talrerel.osmose.android.jcbordelet.R
import app.parameters.AppParameters
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.catalog.actions.ViewUtils as ButtonStyler
import app.catalog.actions.ResourceHelper
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.ItemsUpdateRunnable
import com.talrerel.osmose.android.util.recycler.LayoutManagerCachingLinear
import app.adapter.RecyclerBuilder
import app.showcase.ButtonFactory
import app.showcase.ButtonStyleable
import app.showcase.Showcase
import app.core.common.data.database.AppDatabaseHolder
import app.cache.capture.BookmarkTable as BookmarkStorage
import app.cache.capture.StorageDatabase
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache as VersionData
import app.documents.files.DocumentFiles
import app.common.ScalePolicy as PhotoStyle
import app.controller2.AppImplementation as RefreshManager
import analytics.furniture.Analytics
import app.analytics.AnalyticsTracker as AnalyticsEvents
import app.configurator2.ProjectLoader
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.server.Photo
import app.configurator3.getFlavorString
import app.configurator3.getFlavorString as getHolderFlavorString
import app.configurator3.getRequestOptions as glideOptions
import app.configurator3.withColon
import java.io.IOException
import kotlin.math.ceil
import unnamed.FurnitureClickHandler

/**
 * The fragment is its own description listener and description host. It passes itself to the
 * description adapter, to the photo adapter and its AlbumListener, to ShowDatasheetAction, and to
 * the presenter as an item.
 */
class DatasheetFragment : BaseFragment<DatasheetViewHolder>(), ConfigurationReset, ConfigurationActions,
    FurnitureDescriptionAdapter.DescriptionListener, DescriptionHost {

    /**
     * Runs the block with this fragment's DatasheetViewHolder as receiver, through the same
     * withView path the fragment's own binding uses.
     */
    override fun runOnDescription(block: DatasheetViewHolder.() -> Unit) = withView(block)

    /**
     * Set in onAttach from the targeted catalog tab and set to null in onDetach.
     * onDescriptionBound skips binding while this or catalogController is null.
     */
    var configurationPresenter: ConfigurationPresenter? = null
    /**
     * The catalog tab this datasheet belongs to. Every button click handler and listener built
     * while binding receives it.
     */
    var catalogController: CatalogController? = null
    /**
     * Read back from the inner arguments bundle in onAttach. Its configurationPair id, when
     * present, selects the parametric information sent to the presenter.
     */
    var catalogItem: CatalogItem? = null
    /**
     * Created in onCreate and put into the recycler in onCreateView. setFilters looks up the
     * DETAILS tab position through it.
     */
    var adapter: FurnitureDescriptionAdapter? = null
    /**
     * Built on the first ALBUM bind and then reused, so its style setup and AlbumListener
     * registration happen only once per fragment instance.
     */
    var albumAdapter: PhotoAdapter? = null
    /**
     * HIDDEN until setPosition2 adds the album fragment, and ALBUM until reset removes it. It is
     * saved under KEY_POPUP_STATE so the value survives recreation.
     */
    var popUpState = PopUpState.HIDDEN

    /**
     * Wraps the inflated root so that withView blocks can reach the recycler and the helper
     * methods of DatasheetViewHolder.
     */
    override fun createViewHolder(root: View) = DatasheetViewHolder(root)

    /**
     * Handles only the "FURNITURE_SCREEN_VISUALIZE_ID" key and returns false for any other key.
     * For that key it returns true whether it adds a new showcase or keeps an existing one.
     */
    override fun matches(key: Any): Boolean {
        if ("FURNITURE_SCREEN_VISUALIZE_ID" == key) {
            val activity = requireActivity()
            // The chosen layout id is passed to Showcase and also compared against the tag of an
            // existing child. The new-UI flag therefore decides which of the two help overlays
            // counts as already shown.
            val layout = if (TalrerelApplication.newUiEnabled) R.layout.showcase_details_visualize_new_ui else R.layout.showcase_details_visualize
            // Throws IllegalArgumentException with this message when the host activity is not a
            // BaseActivity, because the help container is looked up in that activity's layout.
            require(activity is BaseActivity) { "Needs a Base Activity to use showcase" }
            val parent = activity.findViewById<ViewGroup>(R.id.activity_base_help_container)
            // With several children the container is cleared outright. With exactly one, it is
            // kept only when that child is already this showcase, so the same help is never
            // stacked twice.
            if (parent.childCount > 1) {
                parent.removeAllViews()
            } else if (parent.childCount == 1) {
                // parent[0] is the first child (androidx get extension). A matching tag means the
                // same help layout is already on screen.
                if (parent[0].tag == layout) {
                    return true
                }
                parent.removeAllViews()
            }
            // A fresh showcase is added after the container has been emptied. It uses the product
            // title, the furniture help sentence and the same key.
            Showcase(activity, layout, R.string.product, R.string.sentence_help_furniture, "FURNITURE_SCREEN_VISUALIZE_ID", null)
            return true
        }
        return false
    }

    /**
     * Opens the album overlay at the given photo position, but only while HIDDEN. A second call
     * while ALBUM is ignored until reset sets the state back to HIDDEN.
     */
    override fun setPosition2(position: Int) {
        if (popUpState == PopUpState.HIDDEN) {
            runWhenResumed { fragmentManager: FragmentManager ->
                val targetId = targetedController!!
                fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment_description_container, FurnitureAlbumFragment().apply {
                        arguments = Bundle().apply {
                            // Same opening-argument layout as newInstance, so the album fragment
                            // can resolve its placement the same way this fragment does.
                            BaseFragment.putOpeningArgs(
                                this,
                                if (targetId.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                                targetId
                            )
                            // The index of the tapped photo. The album fragment starts from this
                            // position.
                            putInt("INITIAL_POSITION_KEY", position)
                        }
                    }, "FurnitureAlbumFragmentTag").commit()
            }
            // Set outside the deferred block, so the state changes at once even if the transaction
            // waits for the resumed state. A second tap before the fragment appears is therefore
            // ignored.
            popUpState = PopUpState.ALBUM
        }
    }

    /**
     * Closes the album overlay if it is open. The fragment is looked up by the tag it was added
     * with in setPosition2.
     */
    override fun reset() {
        if (popUpState == PopUpState.ALBUM) {
            // The removal is deferred until the fragment is resumed, like the add in setPosition2,
            // so both transactions run through the same FragmentManager path.
            runWhenResumed { fragmentManager: FragmentManager ->
                fragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")?.let { albumFragment ->
                    fragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .remove(albumFragment)
                        .commit()
                }
            }
            // Back to HIDDEN even when no album fragment is found by tag, so setPosition2 can open it
            // again.
            popUpState = PopUpState.HIDDEN
        }
    }

    /**
     * Applies the configuration through ShowDatasheetAction on the view. onStart runs the same
     * action when the presenter is already configured.
     */
    override fun apply() {
        withView(ShowDatasheetAction(this))
    }

    /**
     * Called by the description adapter each time a tab row is bound. The tab type selects which
     * holder subclass to cast to, so a holder that does not match its tab type throws
     * ClassCastException.
     */
    override fun onDescriptionBound(
        holder: eu.davidea.viewholders.FlexibleViewHolder,
        viewType: FurnitureDescriptionAdapter.DescriptionTabItem
    ) {
        withView {
            val viewHolder = this
            // Returns before touching any view while the fragment is detached, because both
            // references are null then.
            val configurationPresenter = this@DatasheetFragment.configurationPresenter ?: return@withView
            val catalogController = this@DatasheetFragment.catalogController ?: return@withView
            when (viewType.type) {
                FurnitureDescTabs.FULL_DESC -> {
                    val fullDescHolder = holder as FurnitureDescriptionAdapter.FullDescViewHolder
                    // Every non-album branch asserts a configuration is present. Binding a tab
                    // before the presenter holds one throws.
                    val configuration = configurationPresenter.state.configuration!!
                    val furniture = configuration.furniture()
                    // Collection rows appear only when the configuration has a collection and the
                    // datasheet-collection resource flag is true. Otherwise both collection views
                    // are hidden.
                    if (configuration.hasCollection() && viewHolder.resources
                            .getBoolean(R.bool.enable_datasheet_collection)
                    ) {
                        val collection = configuration.collection()!!
                        val name = collection.name()
                        if (name.isNotEmpty()) {
                            // Builds "<b>label :</b> name". For example, label "Range" and
                            // collection name "Oslo" give "<b>Range :</b> Oslo".
                            val builder = StringBuilder(40).append("<b>")
                            // The label comes from the catalog's search collection item name, then
                            // its searchName(false), then "" when there is no catalog. An empty
                            // result falls back to the generic collection string.
                            val collectionName: String = furniture.catalog()?.let {
                                val rawCollectionItemName =
                                    it.searchConfiguration().collectionItem.name()
                                rawCollectionItemName.ifEmpty {
                                    it.searchConfiguration().collectionItem.searchName(false)
                                }
                            } ?: ""
                            if (collectionName.isEmpty()) {
                                builder.append(getHolderFlavorString(viewHolder, R.string.collection))
                            } else {
                                builder.append(collectionName)
                            }
                            builder
                                .append(" :</b> ")
                                .append(collection.name())
                            fullDescHolder.collectionName.text = builder.toString()
                            fullDescHolder.collectionName.visibility = View.VISIBLE
                        } else {
                            fullDescHolder.collectionName.visibility = View.GONE
                        }
                        // A null technical information hides the description view, so a reused
                        // holder never shows another collection's text.
                        val collectionDescription = collection.technicalInformation()
                        if (collectionDescription != null) {
                            fullDescHolder.collectionDescription.text = collectionDescription
                            fullDescHolder.collectionDescription.visibility = View.VISIBLE
                        } else {
                            fullDescHolder.collectionDescription.visibility = View.GONE
                        }
                    } else {
                        fullDescHolder.collectionName.visibility = View.GONE
                        fullDescHolder.collectionDescription.visibility = View.GONE
                    }
                    // The furniture description has its own visibility and is independent of the
                    // collection rows above.
                    val description = furniture.description()
                    if (description != null) {
                        fullDescHolder.description.text = description
                        fullDescHolder.description.visibility = View.VISIBLE
                    } else {
                        fullDescHolder.description.visibility = View.GONE
                    }
                }
                // Builds the header: the name, the price, the eco-tax and up to four action
                // buttons spread over one or two rows.
                FurnitureDescTabs.DETAILS -> {
                    val detailsHolder = holder as FurnitureDescriptionAdapter.DetailsViewHolder
                    val configuration = configurationPresenter.state.configuration!!
                    val furniture = configuration.furniture()
                    detailsHolder.name.text = furniture.name()
                    val priceAsString = configuration.prices().totalAsString()
                    // The eco-tax is read only when a price exists, so it is always hidden
                    // whenever the price is hidden.
                    val ecotaxAsString = priceAsString?.let { configuration.prices().totalEcotaxAsString() }
                    val priceVisibility = if (priceAsString != null) View.VISIBLE else View.GONE
                    val ecotaxVisibility = if (ecotaxAsString != null) View.VISIBLE else View.GONE
                    detailsHolder.priceLabel.visibility = priceVisibility
                    detailsHolder.price.visibility = priceVisibility
                    detailsHolder.price.text = priceAsString
                    detailsHolder.ecotax.visibility = ecotaxVisibility
                    detailsHolder.ecotax.text = ecotaxAsString
                    // The bookmark button counts only when the bookmarks resource flag is enabled.
                    val bookmarksCount =
                        if (!viewHolder.context.resources.getBoolean(R.bool.enable_bookmarks)) {
                            0
                        } else {
                            1
                        }
                    // The cart button needs three things: the hide flag off, furniture that can be
                    // added to a cart, and a VERSION data layer reporting the cart as displayed.
                    // The data layer manager must exist here, or the call throws.
                    val cartCount =
                        if (!viewHolder.resources.getBoolean(R.bool.hide_datasheet_cart_button) &&
                            furniture.canBeAddedToCart
                        ) {
                            val dataLayerManager = DataLayerManager.instance
                            val versionData = dataLayerManager!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData
                            if (versionData.isCartDisplayed) 1 else 0
                        } else {
                            0
                        }
                    val actionCount = 0 + bookmarksCount + cartCount
                    // The total counts bookmark, cart, 3D (when displayable) and website (when a
                    // URL exists), so it ranges from 0 to 4.
                    val buttonsCount = actionCount +
                            (if (furniture.isDisplayable) 1 else 0) +
                            (if (furniture.hasUrl()) 1 else 0)
                    // Up to 3 buttons always fit on one row of 3. With 4 buttons, a tablet or a
                    // landscape screen gets one row of 4, and a portrait phone gets two rows of 2.
                    val buttonsPerLine =
                        if (buttonsCount <= 3) 3 else if (viewHolder.isTablet || viewHolder.isLandscape) 4 else 2
                    // Both rows are emptied first, because the same holder is bound again, for
                    // example after setFilters notifies a bookmark change. Without this, buttons
                    // would pile up.
                    detailsHolder.buttonsContainer1.removeAllViews()
                    detailsHolder.buttonsContainer2.removeAllViews()
                    detailsHolder.buttonsContainer1.weightSum = buttonsPerLine.toFloat()
                    // The second row is shown only when buttons overflow the first. For example, 4
                    // buttons at 2 per line show the second row.
                    if (buttonsCount <= buttonsPerLine) {
                        detailsHolder.buttonsContainer2.visibility = View.GONE
                    } else {
                        detailsHolder.buttonsContainer2.visibility = View.VISIBLE
                        detailsHolder.buttonsContainer2.weightSum = buttonsPerLine.toFloat()
                    }
                    val inflater = LayoutInflater.from(viewHolder.context)
                    // Button slots are 1-based and consecutive. The bookmark takes slot 1 when
                    // present, and the others take ++nextButtonIndex. For example, bookmark, 3D,
                    // cart and web get 1, 2, 3 and 4; 3D and web alone get 1 and 2.
                    var nextButtonIndex = 0 + if (bookmarksCount == 0) 0 else 1
                    if (bookmarksCount != 0) {
                        // The container is picked from the per-line count and the button's slot,
                        // which is how a slot past the first row lands in the second container.
                        val bookmarkGroup = viewHolder.pickHeaderContainer(detailsHolder, buttonsPerLine, 1)
                        val bookmarkButton = ButtonFactory.createButton(
                            inflater,
                            bookmarkGroup,
                            getHolderFlavorString(viewHolder, R.string.favorite),
                            R.drawable.ic_star_selector,
                            FurnitureClickHandler(
                                0,
                                catalogController,
                                furniture
                            ),
                            true
                        )
                        // The button is created with the final true argument, and its bookmark
                        // view is set from whether the BOOKMARKS storage contains this furniture
                        // id. setFilters re-binds this tab so the star follows changes.
                        bookmarkButton.bookmark!!.setBookmarked(
                            (AppDatabaseHolder
                                .instance!!
                                .captureStore
                                .get(StorageDatabase.StorageType.BOOKMARKS) as BookmarkStorage)
                                .containsFurniture(furniture.id())
                        )
                        bookmarkGroup.addView(bookmarkButton.root)
                    }
                    // The 3D button is added only when the furniture is displayable and the
                    // presenter reports it is ready.
                    if (furniture.isDisplayable && configurationPresenter.isReady()) {
                        // The label depends on the visualization mode of the catalog: AR mode
                        // reads "see at home", and any other mode reads "display in 3D".
                        val visualizationMode = ProjectLoader.visualizationModeOf(furniture.catalog())
                        val labelResource = if (visualizationMode == Mode3d.AR) {
                            R.string.see_at_home
                        } else {
                            R.string.display_in_3d
                        }
                        val buttonGroup = viewHolder.pickHeaderContainer(detailsHolder, buttonsPerLine, ++nextButtonIndex)
                        buttonGroup.addView(
                            ButtonFactory.createButton(
                                inflater,
                                buttonGroup,
                                getHolderFlavorString(viewHolder, labelResource),
                                R.drawable.ic_visualization,
                                FurnitureClickHandler(
                                    1,
                                    catalogController,
                                    configuration
                                )
                            ).root
                        )
                    }
                    // The cart button is added only when cartCount was 1, so it follows the same
                    // three conditions that went into the button count.
                    if (cartCount != 0) {
                        val cartGroup = viewHolder.pickHeaderContainer(detailsHolder, buttonsPerLine, ++nextButtonIndex)
                        cartGroup.addView(
                            ButtonFactory.createButton(
                                inflater,
                                cartGroup,
                                getHolderFlavorString(viewHolder, R.string.add_to_cart),
                                R.drawable.ic_cart,
                                FurnitureClickHandler(
                                    2,
                                    catalogController,
                                    furniture
                                )
                            ).root
                        )
                    }
                    // The website button is created like the others, then its icon is restyled as
                    // a themable neutral oval.
                    if (furniture.hasUrl()) {
                        val webButtonGroup = viewHolder.pickHeaderContainer(detailsHolder, buttonsPerLine, ++nextButtonIndex)
                        val webButton = ButtonFactory.createButton(
                            inflater,
                            webButtonGroup,
                            getHolderFlavorString(viewHolder, R.string.see_on_website),
                            R.drawable.ic_website_product,
                            FurnitureClickHandler(
                                3,
                                catalogController,
                                furniture
                            )
                        )
                        ButtonStyler.setButtonStyle(
                            webButton.icon!!,
                            ButtonStyleable.ButtonStyle.THEMABLE_NEUTRAL,
                            ButtonStyleable.ButtonShape.OVAL
                        )
                        webButtonGroup.addView(webButton.root)
                    }

                    // The request-info button is driven by a flavor URL string. A blank string
                    // hides the button and removes its listener, so a reused holder keeps no stale
                    // click target.
                    getHolderFlavorString(viewHolder, R.string.datasheet_request_info_url)
                        .apply {
                            if (isNotBlank()) {
                                detailsHolder.getRequestInfoButton().text =
                                    getHolderFlavorString(viewHolder, R.string.request_info)
                                detailsHolder.getRequestInfoButton().setOnClickListener(
                                    FurnitureClickListener(
                                        catalogController,
                                        furniture,
                                        this
                                    )
                                )
                                detailsHolder.getRequestInfoButton().visibility = View.VISIBLE
                            } else {
                                detailsHolder.getRequestInfoButton().visibility = View.GONE
                                detailsHolder.getRequestInfoButton().setOnClickListener(null)
                            }
                        }
                }
                // Fills the spec rows. In portrait they all go into the first column; in landscape
                // they are split between two columns with a divider.
                FurnitureDescTabs.DETAILS_MORE -> {
                    val moreInfoHolder = holder as FurnitureDescriptionAdapter.MoreInfoViewHolder
                    val context = viewHolder.context
                    // Clearing the recycled views
                    for (index in moreInfoHolder.moreInfoContainer.childCount - 1 downTo 0) {
                        viewHolder.moreInfoPool.recycle(moreInfoHolder.moreInfoContainer.getChildAt(index))
                    }
                    moreInfoHolder.moreInfoContainer.removeAllViews()
                    for (index in moreInfoHolder.moreInfoContainer2.childCount - 1 downTo 0) {
                        viewHolder.moreInfoPool.recycle(moreInfoHolder.moreInfoContainer2.getChildAt(index))
                    }
                    moreInfoHolder.moreInfoContainer2.removeAllViews()
                    val configuration = configurationPresenter.state.configuration!!
                    val furniture = configuration.furniture()
                    // The catalog's symbols font document is fetched or downloaded. An
                    // IOException, or a catalog without one, leaves the file null, and that null
                    // is what the symbol and icon views receive.
                    val symbolsFile = try {
                        furniture.catalog().symbolsFont()?.let { document ->
                            DocumentFiles.getOrDownload(document, true)
                        }
                    } catch (e: IOException) {
                        null
                    }
                    // Rows per column when split in two, rounded up. For example, 7 details give
                    // 4, so rows 1 to 4 fill the first column and rows 5 to 7 the second.
                    val itemsPerColumn = ceil(furniture.detailsCount() / 2.toDouble()).toInt()
                    // The 1-based position of the next row. Each present detail takes the current
                    // value and advances it, so absent details leave no gaps.
                    var rowIndex = 1
                    val reference = furniture.reference()
                    if (reference.isNotEmpty()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(getFlavorString(context, R.string.reference)),
                            R.drawable.ic_reference,
                            furniture.reference(),
                            false
                        )
                    }
                    // Dimensions are listed as X, then Z, then Y. Each label is the dimension name
                    // of the catalog followed by a colon.
                    if (furniture.hasX()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(furniture.catalog().xDimensionName()),
                            R.drawable.ic_dimen_x,
                            furniture.getXAsString(true),
                            true
                        )
                    }
                    if (furniture.hasZ()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(furniture.catalog().zDimensionName()),
                            R.drawable.ic_dimen_z,
                            furniture.getZAsString(true),
                            true
                        )
                    }
                    if (furniture.hasY()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(furniture.catalog().yDimensionName()),
                            R.drawable.ic_dimen_y,
                            furniture.getYAsString(true),
                            true
                        )
                    }
                    if (furniture.hasDiameter()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(moreInfoHolder, viewHolder.isLandscape, itemsPerColumn, rowIndex++),
                            withColon(getFlavorString(context, R.string.diameter)),
                            R.drawable.ic_diameter,
                            furniture.diameterAsString(true),
                            true
                        )
                    }
                    if (furniture.hasVolume()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(moreInfoHolder, viewHolder.isLandscape, itemsPerColumn, rowIndex++),
                            withColon(getFlavorString(context, R.string.volume)),
                            R.drawable.ic_volume,
                            furniture.volumeAsString(true),
                            true
                        )
                    }
                    if (furniture.hasWeight()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(moreInfoHolder, viewHolder.isLandscape, itemsPerColumn, rowIndex++),
                            withColon(getFlavorString(context, R.string.weight)),
                            R.drawable.ic_weight,
                            furniture.weightAsStringWithUnit(),
                            true
                        )
                    }
                    if (furniture.hasMaxLoad()) {
                        viewHolder.addDetail(
                            viewHolder.pickDetailContainer(moreInfoHolder, viewHolder.isLandscape, itemsPerColumn, rowIndex++),
                            withColon(getFlavorString(context, R.string.max_load)),
                            R.drawable.ic_max_load,
                            furniture.maxLoadAsString(true),
                            true
                        )
                    }
                    // The symbols row uses the SYMBOLS row type, and its value text is set in the
                    // symbols font loaded above.
                    if (furniture.hasSymbols()) {
                        val container = viewHolder.pickDetailContainer(moreInfoHolder, viewHolder.isLandscape, itemsPerColumn, rowIndex++)
                        val label = withColon(getFlavorString(context, R.string.symbols))
                        val symbols = furniture.symbols()!!
                        val row = viewHolder.moreInfoPool.obtain(container, DatasheetViewHolder.MoreInfoViewPool.MoreInfoType.SYMBOLS)
                        row.labelView.text = label
                        row.valueView.text = symbols
                        row.valueView.setFont(symbolsFile)
                        container.addView(row.itemView)
                    }
                    // Size, colors and materials are asserted non-null once their has-check
                    // passes. Each takes the next row index like the icon rows do.
                    if (furniture.hasSize()) {
                        viewHolder.addTextDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(getFlavorString(context, R.string.size)),
                            furniture.size()!!,
                            false
                        )
                    }
                    if (furniture.hasColors()) {
                        viewHolder.addTextDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(getFlavorString(context, R.string.colors)),
                            furniture.colors()!!,
                            false
                        )
                    }
                    if (furniture.hasMaterials()) {
                        viewHolder.addTextDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(getFlavorString(context, R.string.materials)),
                            furniture.materials()!!,
                            false
                        )
                    }
                    // The parcel count is converted to text and passed with true as the last
                    // argument, like the numeric icon rows above.
                    if (furniture.hasParcelCount()) {
                        viewHolder.addTextDetail(
                            viewHolder.pickDetailContainer(
                                moreInfoHolder,
                                viewHolder.isLandscape,
                                itemsPerColumn,
                                rowIndex++
                            ),
                            withColon(getFlavorString(context, R.string.parcel_count)),
                            furniture.parcelCount().toString(),
                            true
                        )
                    }

                    // Dynamic Fields
                    furniture.dynamicFields().sort()
                    // Dynamic fields continue the same rowIndex sequence after the fixed details,
                    // in the order left by the sort above.
                    for (field in furniture.dynamicFields()) {
                        val container = viewHolder.pickDetailContainer(
                            moreInfoHolder,
                            viewHolder.isLandscape,
                            itemsPerColumn,
                            rowIndex++
                        )
                        val fieldName: String = field.name()
                        val fieldIcon = field.icon()
                        val fieldValue: String = field.valueAsString()
                        val isNumeric = field.isNumeric()
                        val row = viewHolder.moreInfoPool.obtain(
                            container,
                            DatasheetViewHolder.MoreInfoViewPool.MoreInfoType.TEXT_ICON
                        )
                        // A field icon is a glyph drawn with the symbols font. Fields without one
                        // hide the icon view, because the pooled row may still show an earlier
                        // icon.
                        if (fieldIcon != null) {
                            row.iconView!!.setFont(symbolsFile)
                            row.iconView!!.text = fieldIcon
                            row.iconView!!.visibility = View.VISIBLE
                        } else {
                            row.iconView!!.visibility = View.GONE
                        }
                        row.labelView.text = fieldName
                        // Numeric values use the numeric font and all others use the general font,
                        // both named by flavor strings.
                        row.valueView.setFont(
                            getHolderFlavorString(
                                viewHolder,
                                if (isNumeric) R.string.font_numeric else R.string.font_general
                            )
                        )
                        row.valueView.text = fieldValue
                        container.addView(row.itemView)
                    }
                    // The second column and its divider are shown only in landscape, matching the
                    // two-column split chosen through pickDetailContainer.
                    if (viewHolder.isLandscape) {
                        moreInfoHolder.moreInfoContainer2.visibility = View.VISIBLE
                        moreInfoHolder.middleDivider.visibility = View.VISIBLE
                    } else {
                        moreInfoHolder.moreInfoContainer2.visibility = View.GONE
                        moreInfoHolder.middleDivider.visibility = View.GONE
                    }
                }
                FurnitureDescTabs.ALBUM -> {
                    // The photo adapter is built once and cached in albumAdapter. Later binds
                    // reuse it and skip the setup below; a recycler without it is built again.
                    val photoAdapter = albumAdapter ?: PhotoAdapter(this@DatasheetFragment, 0f)
                        .apply {
                            // Style for the album thumbnails: opaque and rounded, a grey tint, and
                            // a stroke in the light divider color.
                            config = ButtonStyler.ButtonConfig()
                            config!!.viewStyle = ButtonStyleable.ButtonStyle.OPAQUE
                            config!!.shapeStyle = ButtonStyleable.ButtonShape.ROUNDED
                            config!!.backgroundTint = AppCompatResources.getColorStateList(requireContext(), R.color.grey_0)
                            config!!.useTopColor = false
                            config!!.hasStroke = true
                            config!!.strokeColor = AppCompatResources.getColorStateList(requireContext(), R.color.list_divider_light)
                            // 1dp stroke
                            config!!.strokeWidth = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                1f,
                                requireContext().resources.displayMetrics
                            ).toInt()
                            notifyDataSetChanged()
                            horizontal = true
                            photoSize = viewHolder.resources.getDimensionPixelOffset(
                                R.dimen.furniture_description_image_height
                            )
                            notifyDataSetChanged()
                            photoStyle = PhotoStyle.CENTER_CROP
                            notifyDataSetChanged()
                            bitmapConfig = Bitmap.Config.ARGB_8888
                            notifyDataSetChanged()
                            showTouchFeedback = false
                            notifyDataSetChanged()
                            // The listener is registered only here, inside the one-time setup, so
                            // repeated binds never add a second AlbumListener.
                            listeners.add(AlbumListener(this@DatasheetFragment))
                            albumAdapter = this
                        }

                    // Build recycler
                    val recycler = (holder as FurnitureDescriptionAdapter.AlbumViewHolder).recycler
                    // The recycler is set up only when it does not already hold this adapter, for
                    // example on a freshly created holder. A holder already bound is left as it
                    // is.
                    if (recycler.adapter !== photoAdapter) {
                        RecyclerBuilder()
                            .setRecyclerView(recycler)
                            .setAdapter(photoAdapter)
                            .setLayoutManager(
                                GridLayoutManager(recycler.context, 1, RecyclerView.HORIZONTAL, false)
                            )
                            .addSpacing(
                                viewHolder.resources
                                    .getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
                            )
                            .let { this@DatasheetFragment.addRecyclerBuilder(it) }
                    }

                    // Build content
                    configurationPresenter.state.configuration
                        ?.let {
                            // Each album photo becomes an item that carries its index. The index
                            // is what later opens the album fragment at that photo through
                            // setPosition2.
                            val items = it.furniture().albumPhotos()
                                .mapIndexed { index: Int, photo: Photo ->
                                    photoAdapter.createPhotoItem(
                                        index,
                                        photo
                                    )
                                }
                            // The item update is posted to the adapter's handler instead of being
                            // applied during this bind, so it runs after the current bind returns.
                            photoAdapter.handler.post(
                                ItemsUpdateRunnable(
                                    photoAdapter,
                                    items
                                )
                            )
                        }
                }
                // The first tab has nothing to bind
                else -> require(viewType.type == FurnitureDescTabs.DIVIDER) { "Unsupported view type : ${viewType.type}" }
            }
        }
    }

    /**
     * Triggers the visualize help only when AppParameters reports that screen as displayed for
     * this context, by asking the controller to handle the same key.
     */
    override fun showNavigationHelp() {
        val context = requireContext()
        if (AppParameters.isScreenDisplayed(context, "FURNITURE_SCREEN_VISUALIZE_ID")) {
            controller!!.isKeyHandled("FURNITURE_SCREEN_VISUALIZE_ID")
        }
    }

    /**
     * True while the album overlay is open. As a side effect it asks the presenter to refresh
     * whenever it returns true.
     */
    override fun isEnabled() = (popUpState == PopUpState.ALBUM)
        .also { if (it) configurationPresenter?.refresh() }

    /**
     * Reacts only when a BOOKMARKS refresh is requested. It re-binds the DETAILS tab so that the
     * bookmark star is set again from storage.
     */
    override fun setFilters(vararg refreshables: RefreshManager.MenuSection) {
        if (RefreshHelper.shouldRefresh(RefreshManager.MenuSection.BOOKMARKS, false, *refreshables)) {
            withView {
                val viewHolder = this
                val configurationPresenter = this@DatasheetFragment.configurationPresenter
                val adapter = this@DatasheetFragment.adapter
                if (adapter != null && configurationPresenter != null) {
                    val state = configurationPresenter.state
                    // Nothing is re-bound until the presenter holds a configured state, since
                    // binding asserts a configuration is present.
                    if (state != null && state.isConfigured) {
                        val tabs = configurationPresenter.state.selections
                        for (tab in tabs) {
                            if (tab.type == FurnitureDescTabs.DETAILS) {
                                // The position is found by wrapping the tab in a DescriptionItem.
                                // A negative result means the tab is not in the list, and no
                                // change is sent.
                                val index = adapter.getGlobalPositionOf(
                                    adapter.DescriptionItem(
                                        tab
                                    )
                                )
                                if (index >= 0) {
                                    viewHolder.recyclerView.adapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the fragment before any view exists. The arguments must hold the inner bundle and the
     * catalog item written by newInstance, or this throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Save relevant data
        val innerBundle = requireArguments()
            .getBundle("DATASHEET_INNER_BUNDLE_KEY")!!
        val item = innerBundle
            .getParcelable<CatalogItem>("DATASHEET_CATALOG_ITEM_KEY")!!
        catalogItem = item
        // The tab at the targeted placement must be a CatalogController, or the cast throws. Its
        // presenter becomes this fragment's data source.
        val parametricController = controller!!.getTab(targetedController!!) as CatalogController
        val presenter = parametricController.configurationPresenter
        catalogController = parametricController
        configurationPresenter = presenter
        // The presenter is cleared before this fragment is added, so afterwards this datasheet is
        // the presenter's only registered item.
        presenter.clear()
        presenter.addItem(this)
        // Parametric information is sent only when the item has a configuration pair id.
        item.configurationPair?.id
            ?.let { presenter.setParametricInformation(it, parametricController.parametricInformation()) }
    }

    /**
     * Restores popUpState from a saved bundle, then creates the description adapter with this
     * fragment as both of its arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            popUpState = it.getSerializable(KEY_POPUP_STATE) as PopUpState ?: PopUpState.HIDDEN
        }
        adapter = FurnitureDescriptionAdapter(this, this)
    }

    /**
     * Builds a vertical recycler with a caching linear layout manager around the adapter from
     * onCreate. The adapter must exist by then, or the call throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(inflater, container, savedInstanceState, R.layout.fragment_description).apply {
            withView {
                val viewHolder = this
                val recycler = viewHolder.recyclerView
                this@DatasheetFragment.adapter!!.let { adapter ->
                    RecyclerBuilder()
                        .setRecyclerView(recycler)
                        .setAdapter(adapter)
                        .setLayoutManager(
                            LayoutManagerCachingLinear(
                                recycler.context,
                                RecyclerView.VERTICAL,
                                false
                            )
                        )
                        .also { recycler.layoutManager = it.layoutManager }
                        .let { this@DatasheetFragment.addRecyclerBuilder(it) }
                }
                // The scroll listener receives this fragment. The list then starts from its first
                // row.
                viewHolder.recyclerView.addOnScrollListener(ScrollListener(this@DatasheetFragment))
                viewHolder.recyclerView.scrollToPosition(0)
            }
        }

    /**
     * Undoes onAttach: the fragment is removed as a listener and presenter item, and both
     * references are set to null, so later binds return early.
     */
    override fun onDetach() {
        catalogController?.removeListener(this)
        catalogController = null
        configurationPresenter?.removeItem(this)
        configurationPresenter = null
        super.onDetach()
    }

    /**
     * Saves popUpState so that onCreate can tell, after recreation, whether the album overlay was
     * open.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_POPUP_STATE, popUpState)
    }

    /**
     * Shows the datasheet again on start, but only when the presenter already holds a configured
     * state.
     */
    override fun onStart() {
        super.onStart()
        val presenter: ConfigurationPresenter? = this.configurationPresenter
        if (presenter?.state?.isConfigured == true) {
            withView(ShowDatasheetAction(this))
        }
    }

    /**
     * Logs the datasheet screen with the configured furniture before the stop is passed on.
     * Nothing is logged while the presenter is not configured.
     */
    override fun onStop() {
        val presenter: ConfigurationPresenter? = this.configurationPresenter
        if (presenter?.state?.isConfigured == true) {
            presenter.state.configuration?.let {
                Analytics.factory.logScreen(
                    AnalyticsEvents.Screen.DATASHEET,
                    it.furniture()
                )
            }
        }
        super.onStop()
    }

    /**
     * Always false for this fragment.
     */
    fun isStandalone() = false

    /**
     * HIDDEN means no album overlay; ALBUM means the album fragment was added under
     * "FurnitureAlbumFragmentTag".
     */
    enum class PopUpState {
        HIDDEN, ALBUM
    }

    companion object {
        private const val KEY_POPUP_STATE = "FurnitureDescriptionFragmentPopUpState"

        /**
         * Shared Glide options: fit-center scaling, the no-photo placeholder, and a size
         * multiplier taken from the memory scale of ResourceHelper.
         */
        @JvmField
        val defaultGlideOptions: RequestOptions = glideOptions(PhotoStyle.FIT_CENTER)
            .placeholder(R.drawable.placeholder_no_photo)
            .sizeMultiplier(ResourceHelper.memoryScale)

        /**
         * The datasheet of the item's configuration, shown on the given placement; onAttach reads
         * the item back from the inner bundle.
         */
        fun newInstance(item: CatalogItem, targetedController: ScreenPlacement): DatasheetFragment =
            DatasheetFragment().apply {
                // Uses the same opening-argument layout as the album fragment. The catalog item
                // goes in a nested bundle under DATASHEET_INNER_BUNDLE_KEY, which is where
                // onAttach reads it.
                arguments = Bundle().apply {
                    BaseFragment.putOpeningArgs(
                        this,
                        if (targetedController.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL,
                        targetedController
                    )
                    putBundle("DATASHEET_INNER_BUNDLE_KEY", Bundle().apply {
                        putParcelable("DATASHEET_CATALOG_ITEM_KEY", item)
                    })
                }
            }
    }
}
