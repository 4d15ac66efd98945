/*
 * Shows the cart as a list screen: a cart adapter is bound to a recycler, a summary shows total
 * and ecotax prices, and the send button is enabled only while the cart has items. On attach it
 * takes the cart listing tab and the recap tab from the controller and makes each show its
 * fragment. Most row actions are forwarded to the listing, which stays referenced until detach.
 * The adapter is created in onCreate, before any view exists. Opening the drawer rebuilds the
 * adapter's items from the listing's catalogs and refreshes the summary.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.CartAdapter
import app.cart.adapter.CartAdapter.CartItem
import app.main.drawer.NavigationCallbacks
import app.controller.ListingScreen
import app.controller.NavigationScreen
import app.controller.RecapScreen
import app.listener.ItemPositionListener
import d.a.a.a.navigation.sender.row.ConfigRow
import d.a.a.a.navigation.sender.row.ProjectRow
import app.ralralix.actions.PresenterClickListener
import app.drawer.RefreshHelper
import app.catalog.actions.ButtonLabels
import app.showcase.BaseContent
import app.showcase.FadeController
import app.adapter.BaseItemAdapter
import app.adapter.RecyclerBuilder
import app.controller2.AppController
import app.controller2.AppImplementation.MenuSection
import app.configurator3.getFlavorString
import app.configurator3.withColon
import com.talrerel.osmose.android.jcbordelet.R
import androidx.recyclerview.widget.LinearLayoutManager
import com.talrerel.osmose.android.util.views.TalrerelTextView

class CartFragment : BaseFragment<CartFragment.CartViewHolder>(), NavigationCallbacks, ItemPositionListener,
    BaseItemAdapter.EmptyStateListener {

    /**
     * Set in onAttach and cleared in onDetach; every use asserts it non-null, so the methods
     * reading it must only run while attached.
     */
    private var cartListing: ListingScreen? = null

    /** The cart listing tab, read by the send button's click listener. */
    internal val listingScreen: ListingScreen?
        get() = cartListing
    /**
     * Recap tab, returned as the drawer item; null outside the attach-to-detach span.
     */
    private var sender: RecapScreen? = null
    private lateinit var adapter: CartAdapter

    override fun createViewHolder(root: View): CartViewHolder = CartViewHolder(root)

    override fun getDrawerItem() = sender
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Resyncs the empty-cart menu item with the adapter once the activity exists; the flag is
        // the negation of isEmpty, so a cart with items marks it selected.
        controller!!.setSelected(R.id.menu_empty_cart, !adapter.isEmpty)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fails if the tab at this placement is not a ListingScreen. The list fragment is
        // shown only when the listing is not ready yet, so a listing that is already ready is
        // reused.
        cartListing = controller!!.getTab(NavigationScreen.ScreenPlacement.CART_IN_ACTIVITY) as ListingScreen
        if (!cartListing!!.isReady()) {
            cartListing!!.showListFragment(openingMode)
        }
        cartListing!!.onItemLongPressed(this)
        sender =
            controller!!.getTab(NavigationScreen.ScreenPlacement.SENDER_IN_ACTIVITY) as RecapScreen
        sender!!.showRecapFragment(openingMode, R.id.top_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = CartAdapter(this)
        // Calling the handler once with the current state brings the send button and menu item in
        // line from the start rather than at the first change.
        adapter.emptyStateListeners.add(this)
        onEmptyStateChanged(adapter.isEmpty)
        adapter.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        setupViewHolder(view, savedInstanceState)

        // The click listener is given this fragment. The builder wires the adapter, a vertical
        // non-reversed linear layout and the empty text view, and is then registered through
        // addRecyclerBuilder.
        withView(fun(it: CartFragment.CartViewHolder) {
            it.sendButton.setOnClickListener(PresenterClickListener(this))

            val recycler = view.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
            recycler.setHasFixedSize(true)
            val empty = view.findViewById<TextView>(android.R.id.empty)
            empty.setText(R.string.sentence_empty_cart)

            RecyclerBuilder().apply {
                recyclerView = recycler
                adapter = this@CartFragment.adapter
                layoutManager =
                    LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
                recyclerView!!.layoutManager = layoutManager
                emptyView = empty
            }.also { addRecyclerBuilder(it) }
        })
        return view
    }

    private fun refreshSummary() {
        withView(fun(it: CartFragment.CartViewHolder) {
            // The pair holds the total text first and the ecotax text second, and a null hides the
            // matching view. Example: (null, "12") hides the total and the indicative-price label
            // but shows the ecotax line.
            val prices = cartListing!!.filters
            val first = prices.first
            val second = prices.second

            val show = first != null
            it.total.text = first
            it.total.visibility = if (show) View.VISIBLE else View.INVISIBLE
            it.indicativePrice.visibility = if (show) View.VISIBLE else View.INVISIBLE

            it.totalEcotax.text = second
            it.totalEcotax.visibility = if (second != null) View.VISIBLE else View.INVISIBLE
        })
    }

    override fun onDetach() {
        // This fragment is passed to onItemSelected before both tab references are nulled.
        cartListing!!.onItemSelected(this)
        cartListing = null
        sender = null
        super.onDetach()
    }

    override fun onEmptyStateChanged(isEmpty: Boolean) {
        withView(fun(it: CartFragment.CartViewHolder) {
            it.sendButton.isEnabled = !isEmpty
        })
        // The menu item follows adapter.isEmpty, not the isEmpty argument.
        controller!!.setSelected(R.id.menu_empty_cart, !adapter.isEmpty)
    }

    override fun openConfiguration(item: ConfigRow, position: Int) {
        cartListing!!.openConfiguration(item, position)
    }

    override fun openConfigurationFromCart(item: ConfigRow, position: Int) {
        withView {
            cartListing!!.openConfigurationFromCart(item, position)
            // Updating the cart item can change every row, so all items are rebound and the
            // summary recomputed, not just this position.
            adapter.notifyAllItemsChanged()
            refreshSummary()
        }
    }

    override fun onConfigurationRemove(item: ConfigRow, position: Int) {
        cartListing!!.onConfigurationRemove(item, position)
    }

    override fun duplicateProject(item: ProjectRow, position: Int) {
        cartListing!!.duplicateProject(item, position)
    }

    override fun onProjectRemove(item: ProjectRow, position: Int) {
        cartListing!!.onProjectRemove(item, position)
    }

    override fun duplicateConfiguration(item: ConfigRow, position: Int) {
        // The summary is refreshed before the controller handles the duplicate, so it reflects
        // the prices as they stood beforehand.
        refreshSummary()
        cartListing!!.duplicateConfiguration(item, position)
    }

    override fun openDrawer() {
        // Taken before the items are replaced, so it records whether the adapter already had rows;
        // only then are rows flagged as changed.
        val notifyChange = adapter.itemCount > 0
        val itemList = arrayListOf<CartItem>()
        // With no catalogs the list stays empty and the adapter is cleared. Otherwise it holds one
        // leading item built from false and the controller's current position, then one item per
        // catalog, so three catalogs give four items.
        if (!cartListing!!.getCatalogs().isEmpty()) {
            itemList.add(adapter.CartItem(false, controller!!.getCurrentPosition()))
            cartListing!!.getCatalogs().forEach {
                itemList.add(adapter.CartItem(it))
            }
        }
        adapter.setItemsAsync(itemList)

        if (notifyChange) {
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }

        // Runs the loading view's pending delayed action, then refreshes the summary from the
        // listing's current filters.
        withView(fun(it: CartFragment.CartViewHolder) { it.loadingView.runPendingDelayed() })
        refreshSummary()
    }

    override fun setFilters(vararg refreshables: MenuSection) {
        // The listing is cleared only when the helper reports that the CART section needs
        // refreshing.
        if (RefreshHelper.shouldRefresh(MenuSection.CART, false, *refreshables)) {
            cartListing!!.clearList()
        }
    }

    /** Shows the loading view while the cart list is still empty. */
    override fun closeDrawer() {
        withView(fun(it: CartFragment.CartViewHolder) {
            it.loadingView.showIfEmpty(adapter)
        })
    }

    /**
     * The lazy properties look their views up on first access. loadingView must be set by
     * onCreate2 before openDrawer or closeDrawer use it.
     */
    class CartViewHolder(root: View) : BaseContent(root) {

        val total: TextView by lazy { findView(R.id.fragment_cart_total) as TextView }
        val totalEcotax: TextView by lazy { findView(R.id.fragment_cart_total_ecotax) as TextView }
        val indicativePrice: TalrerelTextView by lazy { findView(R.id.fragment_cart_indicative_price) as TalrerelTextView }
        val sendButton: Button by lazy { findView(R.id.fragment_cart_button_send) as Button }
        lateinit var loadingView: FadeController

        override fun onCreate2(savedInstanceState: Bundle?) {
            val loading = resources.getString(R.string.loading)
            loadingView = FadeController(
                root.findViewById(R.id.item_loading_layout),
            ).also {
                it.view.findViewById<TextView>(R.id.item_loading_text).text = loading
            }

            // Summary views start hidden with their fixed labels and become visible only when
            // refreshSummary finds values. The send label is looked up from the quote for the SEND
            // key.
            total.visibility = View.INVISIBLE
            total.text = withColon(resources.getString(R.string.total))
            totalEcotax.visibility = View.INVISIBLE
            indicativePrice.visibility = View.INVISIBLE
            indicativePrice.text = getFlavorString(R.string.indicated_price)
            sendButton.text = ButtonLabels.getLabel(
                context,
                AppController.quote(),
                ButtonLabels.LabelKey.SEND,
            )
        }
    }
}
