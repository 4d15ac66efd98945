/*
 * Shows a list of setting items in a RecyclerView, plus an overlay that displays a raw text
 * resource when a license item is chosen. The fragment gets its SettingsController from the host
 * controller and registers with it in onAttach. It creates the adapter in onCreate and connects it
 * to the recycler in onCreateView, so callbacks that assert adapter or settingsController are
 * non-null depend on those steps having run. Controller callbacks and menu refreshes turn setting
 * items into adapter list items and positions. The ViewHolder holds the overlay's visibility,
 * which back handling checks so the overlay closes first.
 */
package com.talrerel.osmose.android.activities.fragments

import app.drawer.RefreshHelper
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.catalog.actions.ExternalLinkOpener
import app.catalog.actions.GetStateFunction
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ScrollToPositionRunnable
import app.catalog.actions.ViewUtils
import app.cart.adapter.SettingsAdapter
import app.controller.NavigationScreen
import app.controller.ItemsScreen as SettingsController
import app.crash.report.CrashReport
import app.crash.report.ReportHandler
import app.controller2.AppImplementation
import app.listener.ResultListener
import app.adapter.BaseItemAdapter
import app.adapter.ItemsUpdateRunnable
import app.adapter.RecyclerBuilder
import app.controller2.AppImplementation.MenuSection
import app.ralralix.actions.SetIndexAction
import app.settings.items.BrandingItem as TalrerelItem
import app.settings.items.LicenseItem
import app.settings.items.SettingItem
import app.showcase.BaseContent
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.IOException

/**
 * Fragment to display setting items.
 *
 */
class SettingsFragment :
    BaseFragment<SettingsFragment.ViewHolder>(),
    SettingsController.ItemActions,
    BaseItemAdapter.DataListener,
    ResultListener {
    /**
     * Set in onAttach and reset to null in onDetach; the non-null assertions in the other methods
     * rely on being called between those two points.
     */
    private var settingsController: SettingsController? = null
    /**
     * Created once in onCreate; setFilters checks it for null, while the other methods assert it.
     */
    internal var adapter: SettingsAdapter? = null

    override fun onAdd() {
        // Rebinds every row instead of only the rows that were added.
        adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }

    override fun onResult(item: SettingItem) {
        withView {
            if (item is LicenseItem) {
                // A textRes of 0 means the item has no file; the text is then cleared and the
                // overlay's visibility is left as it is.
                if (item.textRes != 0) {
                    setFileVisible(true)

                    try {
                        // If the raw resource cannot be read, the error goes to the controller,
                        // cast to ReportHandler, as a displayed report, and the overlay is hidden
                        // again.
                        ResourceHelper.setTextFromRawResource(this.fileText, item.textRes)
                    } catch (ioException: IOException) {
                        (controller as ReportHandler).showError(
                            CrashReport.ErrorReport(
                                CrashReport.ReportType.DISPLAYED, ioException
                            )
                        )
                        setFileVisible(false)
                    }
                } else {
                    fileText.text = ""
                }
            } else if (item is TalrerelItem) {
                ExternalLinkOpener.openUrl(
                    requireActivity(), getString(
                        R.string.about_website_link
                    )
                )
            }
        }
    }

    override fun onSelect(item: SettingItem) {
        // Finds the row by building a list item for the setting and looking up its position; a
        // negative result means the setting is not listed, so nothing is refreshed.
        val index = adapter!!.getGlobalPositionOf(adapter!!.createListItem(item))
        if (index >= 0) {
            adapter!!.notifyItemChanged(index)
        }
    }

    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    override fun isEnabled(): Boolean {
        // With no view holder, back is not consumed (false); otherwise the second lambda decides
        // and gets the default behaviour as a fallback.
        return withViewHolder(
            { false },
            { defaultValue: () -> Boolean ->
                // A visible file view consumes the back event by closing itself
                if (fileVisible) {
                    setFileVisible(false)
                    true
                } else {
                    defaultValue()
                }
            })
    }

    override fun onDataChanged() {
        // The account type argument is applied only once; removing it afterwards keeps later data
        // changes from resetting the controller's account type.
        if (requireArguments().containsKey("SettingsSectionMarker")) {
            settingsController!!.setAccountType(
                requireArguments()
                    .getSerializable("SettingsSectionMarker") as SettingsController.AccountType)
            requireArguments().remove("SettingsSectionMarker")
        }
    }

    override fun setFilters(vararg refreshables: MenuSection) {
        // Rebuilds only when RefreshHelper says the SETTINGS section is among the refreshed
        // sections and the adapter already exists.
        if (RefreshHelper.shouldRefresh(
                MenuSection.SETTINGS,
                false,
                *refreshables
            )
            && adapter != null
        ) {
            val listItems: MutableList<Any?> = ArrayList()
            for (settingItem in settingsController!!.items) {
                listItems.add(adapter!!.createListItem(settingItem))
            }

            // A trailing SettingsItem carrying the current position is added only when there are
            // settings, so 3 settings give 4 list items and 0 settings give an empty list.
            if (listItems.isNotEmpty()) {
                listItems.add(adapter!!.SettingsItem(false, controller!!.getCurrentPosition()))
            }
            // The new list is handed to the adapter's handler rather than applied directly in this
            // call.
            adapter!!.handler.post(
                ItemsUpdateRunnable(
                    adapter!!, listItems
                )
            )
        }
    }

    override fun onMove(target: SettingItem, toFocus: SettingItem) {
        withView {
            // Nothing is scrolled when the target setting has no row; the focus position is passed
            // through as found, even if it is negative.
            val itemPosition = adapter!!.getGlobalPositionOf(adapter!!.createListItem(target))
            if (itemPosition >= 0) {
                val expectedPosition = adapter!!.getGlobalPositionOf(adapter!!.createListItem(toFocus))
                // Posting defers the scroll to the recycler's message queue; after scrolling to
                // the target row, SetIndexAction receives this fragment and the focus item's
                // position.
                recyclerView.post(ScrollToPositionRunnable(
                    GetStateFunction(viewHolder),
                    false,
                    recyclerView,
                    itemPosition,
                    SetIndexAction(this@SettingsFragment, expectedPosition)
                ))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller is the tab that the host controller returns for targetedController, cast
        // to SettingsController.
        this.settingsController =
            controller!!.getTab(
                targetedController!!
            ) as SettingsController
        if (settingsController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement SettingsController")
        } else {
            // When the settings controller is not visible, its keyboard is hidden on attach.
            if (!settingsController!!.isVisible()) {
                settingsController!!.hideKeyboard()
            }
            // Registers this fragment for item callbacks; onDetach undoes this before dropping the
            // reference.
            settingsController!!.setActionListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built before any view exists, so onCreateView can pass it to the RecyclerBuilder.
        this.adapter = SettingsAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_settings, container, false)
        setupViewHolder(view, savedInstanceState)

        withView {
            // Marks the recycler as having a fixed size.
            recyclerView.setHasFixedSize(true)
            addRecyclerBuilder(
                RecyclerBuilder(
                    recyclerView,
                    adapter!!,
                    LinearLayoutManager(
                        recyclerView.context, RecyclerView.VERTICAL, false
                    )
                ).setDataListener(this@SettingsFragment)
            )

            val resources: Resources = this.resources
            // Live mode selects the transparent, fixed-width layout with no padding; every other
            // mode uses the darker background with side margins.
            if (settingsController!!.mode == SettingsController.ViewMode.LIVE_MODE) {
                recyclerView.setBackgroundColor(
                    ResourceHelper.getColorCompat(
                        context,
                        R.color.background_transparent
                    )
                )
                recyclerView.setPadding(0, 0, 0, 0)

                val linearLayoutParams = recyclerView.layoutParams
                // Only the width is replaced; the other layout parameters are kept and set back on
                // the recycler.
                linearLayoutParams.width =
                    this.resources.getDimensionPixelSize(R.dimen.visualization_settings_width)
                recyclerView.layoutParams = linearLayoutParams
            } else {
                recyclerView.setBackgroundColor(
                    ResourceHelper.getColorCompat(
                        context,
                        R.color.background_darker
                    )
                )
                // The same side-margin dimension is used for the left and right padding, and there
                // is no vertical padding.
                recyclerView.setPadding(
                    resources.getDimensionPixelOffset(R.dimen.settings_side_margin), 0,
                    resources.getDimensionPixelOffset(R.dimen.settings_side_margin), 0
                )
            }

            // Gives the list focus when the view is created; onPause clears it again.
            recyclerView.requestFocus()
        }

        return view
    }

    override fun onDetach() {
        // Unregisters the listener before the reference is dropped, so the controller does not
        // keep calling a detached fragment.
        settingsController!!.setActionListener(null)
        settingsController = null
        super.onDetach()
    }

    override fun onPause() {
        // Focus is cleared before pausing, and the keyboard is then hidden for whichever view the
        // activity reports as focused.
        view?.clearFocus()
        super.onPause()
        ViewUtils.hideKeyboard(requireActivity().currentFocus)
    }

    override fun onResume() {
        super.onResume()
        // The controller is cleared on every resume, not only on the first one.
        settingsController!!.clear()
    }

    /**
     * ViewHolder of [SettingsFragment] layout.
     *
     */
    class ViewHolder internal constructor(root: View) : BaseContent(root) {
        lateinit var recyclerView: RecyclerView
        lateinit var fileContainer: ViewGroup
        lateinit var fileText: TextView
        /**
         * Changed only by onCreate2 and setFileVisible, so it always matches the last animation
         * that was requested.
         */
        var fileVisible: Boolean = false
            private set

        override fun onCreate2(savedInstanceState: Bundle?) {
            recyclerView = findView(R.id.fragment_settings_recycler)
            fileContainer = findView(R.id.fragment_settings_file_container)
            // The overlay starts hidden, which matches fileVisible being false.
            fileContainer.visibility = View.GONE
            fileVisible = false

            // Clicking the container's first child closes the overlay.
            fileContainer.getChildAt(0).setOnClickListener(View.OnClickListener { v: View? -> this.setFileVisible(false) })
            fileText = findView(R.id.fragment_settings_file_text)
        }

        /**
         * Toggle visibility of file view.
         *
         * @param visible `true` if it should become visible.
         */
        fun setFileVisible(visible: Boolean) {
            // Repeating the current state does nothing, so the fade animation is not replayed.
            if (visible == fileVisible) {
                return
            }
            fileVisible = visible
            AnimationBuilder(
                fileContainer,
                if (fileVisible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            )
                .start()
        }
    }

    companion object {
        const val ZERO: Int = 0

        /**
         * Builds a new fragment.
         *
         * @param targetController Desired fragment placement.
         * @param accountType      Section type to display instead of the general one.
         * @return This fragment ready to use.
         */
        @JvmStatic
        fun newInstance(
            targetController: NavigationScreen.ScreenPlacement,
            accountType: SettingsController.AccountType?
        ): SettingsFragment {
            val fragment = SettingsFragment()
            val args = Bundle()
            // Every instance opens in NORMAL mode with the given placement.
            BaseFragment.putOpeningArgs(args, BaseFragment.OpeningMode.NORMAL, targetController)
            if (accountType != null) {
                // Stored only when an account type is given; onDataChanged reads this key and then
                // removes it.
                args.putSerializable("SettingsSectionMarker", accountType)
            }

            fragment.arguments = args
            return fragment
        }
    }
}
