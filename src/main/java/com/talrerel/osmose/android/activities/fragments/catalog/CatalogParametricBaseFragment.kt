/*
 * Abstract base for catalogue screens that edit the parametric values of one catalogue item inside
 * a shared frame with a title and a validate button. Subclasses supply the inner layout, their
 * integer and big-decimal parameters, and the title and button labels, and they implement how
 * values are applied, refreshed and reported as invalid. onAttach must resolve catalogController
 * from the navigation controller before onCreate and onCreateView run, because both dereference it
 * with !!. onDetach clears it again. newArguments builds the argument bundle that the lazy
 * catalogItem later reads.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.controller.NavigationScreen
import app.catalog.view.CatalogItemState
import app.catalog.view.CatalogView
import app.catalog.child.mappers.SearchClickListener
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

abstract class CatalogParametricBaseFragment<T : CatalogParametricBaseFragment.ParametricHolder> : BaseFragment<T>() {
    var catalogController: CatalogView? = null

    abstract @get:LayoutRes val layoutId: Int

    /**
     * Resolved on first access. requireArguments throws IllegalStateException when the fragment
     * has no arguments, and the cast fails if the stored value is not a CatalogItem.
     */
    val catalogItem: CatalogItem by lazy { requireArguments().getSerializable(CATALOG_ITEM_KEY) as CatalogItem }

    abstract val integerParameters: Array<CatalogItemState.ParametricValues.ItemProperty>

    abstract val bigDecimalParameters: Array<CatalogItemState.ParametricValues.Dimension>

    /**
     * Called when an invalid parameter is pushed to the fragment.
     *
     * @param invalidBigDecimals all big decimal dimensions for which the pushed value was invalid
     * @param invalidIntegers    all integer properties for which the pushed value was invalid
     */
    abstract fun showInvalidParameters(
        invalidBigDecimals: Set<CatalogItemState.ParametricValues.Dimension>,
        invalidIntegers: Set<CatalogItemState.ParametricValues.ItemProperty>
    )

    abstract fun applyParameters()

    /** The parametric values being entered for the item, kept by the catalogue's item state. */
    protected fun parametricValuesOf(catalogView: CatalogView?): CatalogItemState.ParametricValues =
        catalogView!!.itemState!!.state!!

    abstract fun refreshControls()

    abstract val title: String?

    abstract val validateLabel: String?

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! operators throw a NullPointerException before the null check runs when controller
        // or targetedController is null. A tab of another type throws a ClassCastException from the
        // cast itself.
        catalogController = controller!!.getTab(targetedController!!) as CatalogView
        if (catalogController == null) {
            throw ClassCastException("" + requireActivity().localClassName + " must implement CatalogController")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (getArguments() != null) {
            // Marks the parameters as changed when the item already carries a configuration.
            catalogController!!.isParametricChanged = catalogItem.getConfiguration() != null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The frame is inflated without attaching. The subclass layout is inflated against the
        // scroll content for its layout params and then added to it explicitly.
        val mainView = inflater.inflate(R.layout.fragment_parametric__base, container, false)
        val scrollContent = mainView.findViewById<ViewGroup>(R.id.fragment_parametric_scrollview)
        scrollContent.addView(inflater.inflate(layoutId, scrollContent, false))

        setupViewHolder(mainView, savedInstanceState)

        // In fullscreen mode, the top padding grows by the controller's current position. For
        // example, padding 16 plus position 48 gives 64. Other modes keep the layout's padding.
        val topMargin = mainView.paddingTop + (if (catalogController!!.displayMode == CatalogView.CatalogDisplayMode.FULLSCREEN) {
            controller!!.getCurrentPosition()
        } else {
            0
        })
        mainView.setPadding(
            mainView.paddingLeft,
            topMargin,
            mainView.paddingRight,
            mainView.paddingBottom
        )

        scrollContent.setPadding(
            scrollContent.paddingLeft,
            scrollContent.paddingTop,
            scrollContent.paddingRight,
            scrollContent.paddingBottom
        )

        withView {
            // The qualified this is needed because inside withView the bare name title refers to
            // the holder's TextView, not this fragment's title string.
            title.text = this@CatalogParametricBaseFragment.title
            validateButton.text = validateLabel
            // The listener is given the fragment, so a tap on validate is handled in terms of this
            // screen.
            validateButton.setOnClickListener(SearchClickListener(this@CatalogParametricBaseFragment))
        }

        return mainView
    }

    override fun onDetach() {
        // Dropping the reference stops a detached fragment from holding the tab. The next onAttach
        // looks it up again.
        catalogController = null
        super.onDetach()
    }

    abstract class ParametricHolder(root: View) : BaseContent(root) {
        /**
         * Each view is looked up once, on first access, and then cached by lazy.
         */
        val title: TextView by lazy { findView(R.id.fragment_parametric_title) as TextView }
        val validateButton: Button by lazy { findView(R.id.fragment_parametric_validate) as Button }
    }

    companion object {
        protected const val CATALOG_ITEM_KEY: String = "CATALOG_ITEM_KEY"

        fun newArguments(catalogItem: CatalogItem, targetController: NavigationScreen.ScreenPlacement): Bundle {
            val args = Bundle()
            // Placements inside the drawer open in DRAWER mode and all others in NORMAL. The item
            // is stored as Serializable under CATALOG_ITEM_KEY for catalogItem to read back.
            val openingMode = if (targetController.isInDrawer) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
            BaseFragment.putOpeningArgs(args, openingMode, targetController)
            args.putSerializable(CATALOG_ITEM_KEY, catalogItem)
            return args
        }
    }
}
