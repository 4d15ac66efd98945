/*
 * Shows a recap panel with a price total, a row of action buttons and a child area that switches
 * between a list, a detail view and an empty view. onAttach looks up the recap and sender
 * controllers for the placement given to newInstance and registers this fragment as a listener;
 * onDetach undoes this and nulls both fields. onCreateView sizes the panel, binds the action
 * buttons that fit the placement, then runs recapAnimator and onRecapRefresh for the first state.
 * Later RecapListener callbacks re-run the same price refresh and animator, so both need the
 * controllers set in onAttach to still be present.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.catalog.actions.DirectSenderPolicy
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.showcase.BaseContent
import app.controller.NavigationScreen
import app.controller.ProjectDetailsScreen
import app.cart.controller.RecapController
import app.controller.RecapListener
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import app.form.FormSubmitListener
import com.talrerel.osmose.android.jcbordelet.R
import app.quote.sender.SenderFormDialog
import app.ar.visualization.CloseTitleBar
import app.ar.visualization.ManagerClickListener
import app.ar.visualization.RecapButtonBinder
import app.ar.visualization.ToolRecapButtonsUpdater
import com.talrerel.osmose.android.util.views.TalrerelButton
import app.configuration.ConfigPointView
import app.controller2.AppController
import app.controller2.AppImplementation.MenuSection
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import app.configurator3.getFlavorString
import app.configurator3.withColon
import java.util.ArrayList
import unnamed.RecapFragmentSwitcher

/**
 * Receives recap changes as a RecapListener; the controller fields are only non-null between
 * onAttach and onDetach.
 */
class ToolRecap : BaseFragment<ToolRecap.RecapViewHolder>(), RecapListener {
    /**
     * Set in onAttach and cleared in onDetach; onRecapRefresh and recapAnimator dereference it
     * with !!, so they throw if they run after detach.
     */
    var recapController: RecapController? = null
    var senderController: SenderController? = null
    /**
     * Set in onCreateView from the number of bound actions; recapAnimator reads it to decide
     * whether the button dividers fade in.
     */
    var hasVisibleActions: Boolean = false

    override fun createViewHolder(root: View) = RecapViewHolder(root)

    /**
     * Returns true, after clearing the details, only when the current display mode shows a back
     * button; otherwise it changes nothing and returns false.
     */
    override fun isEnabled(): Boolean {
        if (recapController != null && recapController!!.displayMode.displayBackButton()) {
            recapController!!.clearDetails()
            return true
        }
        return false
    }

    /**
     * The sections are ignored; any filter change only recomputes the price row.
     */
    override fun setFilters(vararg refreshables: MenuSection) {
        onRecapRefresh()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getInstance().addListener(this)
        // getTab is keyed by the placement passed to newInstance, and the cast throws if that tab
        // is not a RecapController.
        recapController = controller!!.getTab(targetedController!!) as RecapController
        recapController!!.addRecapListener(this)
        senderController = controller!!.getTab(NavigationScreen.ScreenPlacement.SENDER_IN_ACTIVITY) as SenderController
        // Sender content is directed into the right-hand toolbox container, using the fragment's
        // opening mode.
        senderController!!.setContainer(openingMode, R.id.visualization_toolbox_right_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Safe calls are used here, so if onAttach did not set the controllers, this step and the
        // sender reset are skipped rather than throwing.
        recapController?.showDetails(
            AppController.getApiClient().currentState()
        )
        senderController?.setSelection(null)
        // The form opens on creation only when the resource flag is set and the placement is
        // RECAP_SEND; any earlier form result is cleared first, so a result exists only after this
        // dialog is submitted.
        if (resources.getBoolean(R.bool.recap_display_form_on_open)) {
            if (targetedController!! == NavigationScreen.ScreenPlacement.RECAP_SEND) {
                recapController?.senderFormResult = null
                val formDialog = SenderFormDialog.newInstance("QuoteFormTag", getFlavorString(R.string.information), getFlavorString(R.string.validate))
                val listener = FormDialogListener()
                // The same listener receives both the form submission and the dialog button
                // clicks.
                formDialog.setListener(listener)
                formDialog.onConfirm = listener
                formDialog.show(childFragmentManager, "QuoteFormTag")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_recap, container, false)
        // Every placement except RECAP_PROJECT gets a width override: full width with the
        // bottom-menu UI, otherwise the fixed recap width dimension.
        if (targetedController!! != NavigationScreen.ScreenPlacement.RECAP_PROJECT) {
            val width = if (isBottomMenuUi) ViewGroup.LayoutParams.MATCH_PARENT else resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
            view.layoutParams.width = width
        }
        // The holder must exist before withView, which the block below relies on.
        setupViewHolder(view, savedInstanceState)
        withView(fun(holder: RecapViewHolder) {
            // In the project placement the title bar is cleared and its content stays hidden.
            if (targetedController!! == NavigationScreen.ScreenPlacement.RECAP_PROJECT) {
                holder.titleAnimation.setTitle(null, false)
                holder.titleAnimation.setContentShown(false, false)
            } else {
                holder.titleAnimation.setTitle(holder.getFlavorString(R.string.selection), false)
                holder.titleAnimation.setContentShown(holder.bottomMenu, false)
            }
            // Counts the buttons bound below; the count becomes the weight sum of the button row,
            // for example 2 for RECAP_CART.
            var actionsCount = 0
            // RECAP_PROJECT and RECAP_ONLY bind no action, and any placement not listed throws
            // IllegalArgumentException.
            when (targetedController!!) {
                NavigationScreen.ScreenPlacement.RECAP_CART -> {
                    performAction(this, RecapAction.ADD_TO_CART)
                    actionsCount++
                    performAction(this, RecapAction.OPEN_CART)
                    actionsCount++
                }
                NavigationScreen.ScreenPlacement.RECAP_PROJECT, NavigationScreen.ScreenPlacement.RECAP_ONLY -> {
                }
                // Up to three actions, each bound only when its policy check succeeds; if both
                // sender modes resolve and the style is not LINK, the count is 2.
                NavigationScreen.ScreenPlacement.RECAP_SEND -> {
                    if (DirectSenderPolicy.resolveSenderMode(holder.context) != null) {
                        actionsCount++
                        performAction(this, RecapAction.DIRECT_SEND_MAIN)
                    }
                    if (DirectSenderPolicy.resolveMailSenderMode(holder.context) != null) {
                        actionsCount++
                        performAction(this, RecapAction.DIRECT_SEND_SECONDARY)
                    }
                    if (DirectSenderPolicy.resolveStyle(holder.context) == DirectSenderPolicy.DirectSenderStyle.LINK) {
                        actionsCount++
                        performAction(this, RecapAction.OPEN_LINK)
                    }
                }
                else -> throw IllegalArgumentException("Unsuported controller : " + targetedController!!.name)
            }
            // False for RECAP_PROJECT and RECAP_ONLY, and for RECAP_SEND when no policy check
            // succeeds.
            hasVisibleActions = actionsCount > 0
            holder.cartButtons.weightSum = actionsCount.toFloat()
            holder.backToListButton.setOnClickListener(ManagerClickListener(this))
            // The bottom-menu layout gets the darker background, the others a transparent one.
            view.setBackgroundColor(ResourceHelper.getColorCompat(holder.context, if (holder.bottomMenu) R.color.background_darker else R.color.background_transparent))
            // Initial state.
            withView(recapAnimator)
            // Runs after the initial animation pass so the price row matches the first display
            // mode.
            onRecapRefresh()
        })
        return view
    }


    /**
     * Mirrors onAttach: listeners are removed before the fields are nulled, because removal needs
     * the controller.
     */
    override fun onDetach() {
        AppController.getInstance().removeListener(this)
        recapController!!.removeRecapListener(this)
        recapController = null
        senderController = null
        super.onDetach()
    }

    /**
     * Only switching loading on re-runs the button updater; switching it off does nothing.
     */
    override fun setLoading(on: Boolean) {
        withView(fun(_: RecapViewHolder) { if (on) withView(ToolRecapButtonsUpdater(this)) })
    }

    /**
     * The price row is shown if any configuration has furniture and displays a price, whatever its
     * visibility flag. The list total, however, sums only configurations whose flag is true.
     */
    override fun onRecapRefresh() {
        val controller = recapController!!
        val mode = controller.displayMode
        val configurationVisibilities: Map<Configuration, Boolean> = recapController!!.configurationVisibilities
        var displayPrice = false
        for ((key) in configurationVisibilities) {
            if (key.hasFurniture() && key.displayPrice()) {
                displayPrice = true
                break
            }
        }
        // Fixes the decision in a val so the view callback uses the value computed here.
        val finalDisplayPrice = displayPrice

        runWhenViewPresent(fun(holder: RecapViewHolder) {
            holder.priceContainer.visibility = if (finalDisplayPrice) View.VISIBLE else View.GONE
            if (finalDisplayPrice) {

                var price: String? = null
                var ecotax: String? = null
                // Without content, or in list mode before loading ends, price stays null and is
                // shown as "-".
                if (mode.hasContent()) {
                    if (mode.displayList()) {
                        if (recapController!!.isLoaded) {
                            val visibleConfigurations = ArrayList<Configuration>()
                            for ((key, value) in recapController!!.configurationVisibilities) {
                                if (value) {
                                    visibleConfigurations.add(key)
                                }
                            }
                            val totals = ConfigurationPrices.totalPriceAndEcotaxAsString(visibleConfigurations)
                            price = totals.first
                            ecotax = totals.second
                        }
                    } else {
                        // Detail mode requires a current configuration; a null one throws here.
                        val configuration: Configuration = recapController!!.configuration!!
                        if (configuration.displayPrice()) {
                            // A null total becomes "-" and a null ecotax an empty string.
                            price = configuration.prices().totalAsString() ?: "-"
                            ecotax = configuration.prices().totalEcotaxAsString() ?: ""
                        }
                    }
                }

                ViewUtils.setTextSafely(holder.priceView, price ?: "-")
                ViewUtils.setTextSafely(holder.ecotaxView, ecotax)
                // The label is re-set on every refresh, not only in the holder's onCreate2.
                ViewUtils.setTextSafely(holder.priceLabel, withColon(getString(R.string.total)))
            }
        })
    }

    /**
     * Closing the recap re-runs the animator, which fades out the content or shows the empty view
     * as the mode requires.
     */
    override fun onRecapClosed() {
        withView(recapAnimator)
    }

    override fun onRecapSent() {
        // Does nothing.
    }

    /**
     * Each value is bound to a button through RecapButtonBinder; onCreateView chooses which ones
     * apply to each placement.
     */
    enum class RecapAction {
        ADD_TO_CART, OPEN_CART, OPEN_LINK, DIRECT_SEND_MAIN, DIRECT_SEND_SECONDARY
    }

    /**
     * Each view is looked up on first access and then kept.
     */
    class RecapViewHolder(root: View) : BaseContent(root) {
        val titleAnimation by lazy { CloseTitleBar(findView(R.id.fragment_recap_title)) }
        val emptyView by lazy { findView<View>(R.id.fragment_recap_empty) }
        val aboveButtonsDivider by lazy { findView<View>(R.id.fragment_recap_bottom_above_buttons_divider) }
        val belowButtonsDivider by lazy { findView<View>(R.id.fragment_recap_bottom_below_buttons_divider) }
        val priceView by lazy { findView<TextView>(R.id.fragment_recap_price) }
        val priceLabel by lazy { findView<TextView>(R.id.fragment_recap_price_label) }
        val ecotaxView by lazy { findView<TextView>(R.id.fragment_recap_ecotax) }
        val priceContainer by lazy { findView<View>(R.id.fragment_recap_price_container) }
        val backToListButton by lazy { findView<Button>(R.id.fragment_recap_backtolist) }
        val cartButtons by lazy { findView<LinearLayout>(R.id.fragment_recap_buttons_cart) }
        val firstButton by lazy { findView<TalrerelButton>(R.id.fragment_recap_first_button) }
        val secondButton by lazy { findView<TalrerelButton>(R.id.fragment_recap_second_button) }
        /**
         * Maps each bound action to its button; it is emptied when the holder is released.
         */
        val actionButtons: MutableMap<RecapAction, Button> = mutableMapOf()

        override fun onCreate2(bundle: Bundle?) {
            priceLabel.text = withColon(resources.getString(R.string.total))
            titleAnimation.onCreate2(bundle)
        }

        /**
         * Clears the button map before releasing the title bar.
         */
        override fun onRelease() {
            actionButtons.clear()
            titleAnimation.onRelease()
        }

    }

    /**
     * Records whether the child container was empty before any transaction, refreshes the buttons,
     * then fades the dividers, back button and button row. The back button and the button row are
     * mutually exclusive: when the mode shows a back button the row fades out. The dividers show
     * if either the back button or any action is visible.
     */
    private val recapAnimator: (RecapViewHolder) -> Unit = { holder: RecapViewHolder ->
        //Get the current status
        val recapUiUpdater = ToolRecapButtonsUpdater(this)
        var emptyContainer = false
        if (childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null) {
            // The empty flag is handed to each RecapFragmentSwitcher below.
            emptyContainer = true
        }
        val status: ProjectDetailsScreen.DetailsMode = recapController!!.displayMode
        // Sets the buttons animations
        withView(recapUiUpdater)

        AnimationBuilder(holder.aboveButtonsDivider, if (status.displayBackButton() || hasVisibleActions) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).apply { this.reversed = true }.start()
        AnimationBuilder(holder.belowButtonsDivider, if (status.displayBackButton() || hasVisibleActions) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).apply { this.reversed = true }.start()
        AnimationBuilder(holder.backToListButton, if (status.displayBackButton()) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).start()
        AnimationBuilder(holder.cartButtons, if (status.displayBackButton()) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN, null).start()

        // Sets the content
        if (status.hasContent()) {
            // With content the empty view fades out, and the switcher receives 0 for list mode and
            // 1 otherwise.
            AnimationBuilder(holder.emptyView, AnimationType.ALPHA_OUT, null).start()
            if (status.displayList()) {
                inTransaction(RecapFragmentSwitcher(0, this, emptyContainer))
            } else {
                inTransaction(RecapFragmentSwitcher(1, this, emptyContainer))
            }
        } else {
            // Without content a switcher with 2 is run only if a child fragment is present, then
            // the empty view fades in.
            val current = childFragmentManager.findFragmentById(R.id.fragment_recap_container)
            if (current != null) {
                inTransaction(RecapFragmentSwitcher(2, current, emptyContainer))
            }
            AnimationBuilder(holder.emptyView, AnimationType.ALPHA_IN, null).start()
        }
    }

    /**
     * Serves both as the form's submit listener and as the dialog's button callback.
     */
    inner class FormDialogListener : FormSubmitListener,
        (DialogInterface, Int) -> Unit {

        override fun onSubmitted(key: Any, results: SenderFormResult) {
            // Stores the submitted form on the recap controller; onCreate clears it before the
            // dialog opens.
            recapController?.senderFormResult = results
        }

        override fun invoke(dialog: DialogInterface, which: Int) {
            // Only the negative button reacts, by closing the toolbox; other buttons do nothing
            // here.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                AppController.getApiClient().toolboxController().setToolboxMode(ConfigPointView.ToolboxMode.NO_TOOLBOX)
            }
        }

    }

    companion object {
        const val NO_FLAG = 0

        @JvmStatic
        fun newInstance(targetedController: NavigationScreen.ScreenPlacement): ToolRecap {
            val args = Bundle()
            BaseFragment.putOpeningArgs(args, BaseFragment.OpeningMode.NORMAL, targetedController)
            val fragment = ToolRecap()
            fragment.arguments = args
            return fragment
        }

        private fun performAction(
            recap: ToolRecap,
            action: RecapAction
        ) {
            // Binding runs through withView, so it acts on the current view holder.
            recap.withView(RecapButtonBinder(recap, action))
        }
    }
}
