/*
 * Shows search filter rows (switches, text fields, collapsible multi-choice headers with checkbox
 * sub-items, and separators) and writes the user's edits into a shared ShadeSearch. setItems
 * stores the ShadeSearch and then loads the rows. Each SearchContentItem picks a layout by item
 * type and builds a SearchViewHolder, whose constructor attaches the edit listeners. Each listener
 * looks up the row's item by adapter position, updates the item and shadeSearch, and then calls
 * listener.onSearchChanged. setItems must run before any edit, because the listeners dereference
 * shadeSearch with !!.
 */
package app.cart.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ContentItem
import d.a.a.a.b.o2.listitem.ContentListItem
import d.a.a.a.b.o2.listitem.SortableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import recycler.expand.ExpandableViewHolder
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import recycler.adapter.BaseAdapter
import recycler.viewholder.BaseViewHolder
import recycler.viewholder.Identifiable
import java.lang.ref.WeakReference
import java.util.Locale

class SearchAdapter : BaseItemAdapter<SortableItem<SearchItem, *>> {

    interface SearchListener {
        fun onSearchChanged()
    }

    /**
     * Called after each switch toggle or text change that has updated shadeSearch.
     */
    val listener : SearchListener

    /**
     * Null until setItems runs; the switch and text listeners use !!, so an edit before that
     * throws.
     */
    var shadeSearch: ShadeSearch? = null

    constructor(context: Fragment, listener : SearchListener): super() {
        // Held weakly, so the adapter does not keep the fragment alive.
        fragmentRef = WeakReference(context)
        this.listener = listener
        setAutoNotify(true)
    }

    /**
     * Shows [items] as the filter rows; their edits are written into [shadeSearch].
     */
    fun setItems(items: List<SortableItem<SearchItem, *>>, shadeSearch: ShadeSearch) {
        // Assigned before the rows load, so rows bound from the new list write into the new
        // search.
        this.shadeSearch = shadeSearch
        setItemsAsync(items)
    }

    inner class SearchContentItem(item: SearchItem, parent: MultiChoiceHeaderItem?) : ContentListItem<SearchItem, Identifiable, MultiChoiceHeaderItem>(item, parent) {

        /** The adapter holding this item. */
        val adapter: SearchAdapter
            get() = this@SearchAdapter

        /**
         * Only these five types are supported; any other type throws.
         */
        override fun getLayoutResInternal(): Int {
            val type = content().type()
            return when (type) {
                SearchItem.SearchItemType.BASIC -> R.layout.item_search_switch
                // Separator rows bind no data.
                SearchItem.SearchItemType.SEPARATOR -> R.layout.item_search_separator
                SearchItem.SearchItemType.STRING -> R.layout.item_search_string
                SearchItem.SearchItemType.MULTIPLE -> R.layout.item_search_multichoice
                SearchItem.SearchItemType.MULTIPLE_SUBITEM -> R.layout.item_search_multichoice_item
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }

        override fun bindViewHolderInternal(adapter: BaseAdapter<*>, holder: Identifiable, position: Int, payloads: List<*>) {
            // The !! fields used below are set only by the constructor branch matching the item's
            // type, so the item's type and the holder's type must agree.
            val viewHolder = holder as SearchViewHolder
            val type = content().type()
            when (type) {
                SearchItem.SearchItemType.BASIC -> {
                    val item = content() as SearchItemBasic
                    viewHolder.switchView!!.setText(item.label())
                    // The checked state is applied later on the UI thread by SwitchUpdater. If the
                    // constructor's checked listener is already attached and the state differs,
                    // that listener also runs and writes the tag into shadeSearch.
                    viewHolder.switchView!!.post ( SwitchUpdater(viewHolder, item))
                }

                SearchItem.SearchItemType.MULTIPLE_SUBITEM -> {
                    val subItem = content() as SearchItemMultipleSubItem
                    val checkBox = viewHolder.checkBox!!
                    checkBox.text = subItem.label()
                    // The recycled view's old listener is cleared first, so setting isChecked for
                    // the new sub-item does not fire it.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = subItem.isSelected()
                    checkBox.setOnCheckedChangeListener(SearchSubItemCheckListener(this, subItem))
                    // A non-default sub-item is always enabled. The default sub-item is enabled
                    // only while the parent has a selection: with 0 selected it is disabled, and
                    // with 2 selected it is enabled.
                    checkBox.isEnabled = !subItem.isDefault() || subItem.parent().selectedItemsCount() > 0

                }

                SearchItem.SearchItemType.SEPARATOR -> {}

                SearchItem.SearchItemType.STRING -> {
                    val item = content() as SearchItemString
                    viewHolder.labelView!!.text = item.label()
                    // If the holder's TextWatcher is already attached, this setText fires it,
                    // which writes the value back into shadeSearch and notifies the listener.
                    viewHolder.inputView!!.setText(item.value())
                }

                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }

        override fun createViewHolderInternal(adapter: BaseAdapter<*>, view: View) : Identifiable{
            val type = content().type()
            // The holder looks up only the views its type needs.
            return SearchViewHolder(view, type, adapter)
        }

        override fun createEmptyViewHolderInternal(adapter: BaseAdapter<*>, view: View): Identifiable {
            // Builds a holder with every view field left null.
            return SearchViewHolder(view, adapter)
        }
    }

    /**
     * Header row of a multi-choice group; it starts collapsed.
     */
    class MultiChoiceHeaderItem(item: SearchItem): ContentItem<SearchItem, MultiChoiceViewHolder, SearchContentItem>(item), IHeader<MultiChoiceViewHolder> {
        init {
            this.isExpanded = false
        }

        override fun getLayoutRes(): Int {
            return R.layout.item_search_multichoice
        }

        override fun createViewHolder(view: View, adapter: BaseAdapter<IFlexible<out RecyclerView.ViewHolder>>): MultiChoiceViewHolder {
            val type = content().type()
            return MultiChoiceViewHolder(view, adapter, type, true)
        }

        override fun bindViewHolder(adapter: BaseAdapter<IFlexible<out RecyclerView.ViewHolder>>, holder: MultiChoiceViewHolder, position: Int, payloads: List<Any>) {
            val viewHolder = holder as MultiChoiceViewHolder
            val type = content().type()
            when (type) {
                SearchItem.SearchItemType.MULTIPLE -> {
                    val item = content() as SearchItemMultiple
                    viewHolder.labelView.text = item.label()
                    val count = item.selectedItemsCount()
                    // With 3 selected the count reads "(3)" and the row is marked selected. A
                    // count of 0 or less clears the text and unmarks the row.
                    if (count <= 0) {
                        viewHolder.selectedCountView.text = null
                        viewHolder.itemView.isSelected = false
                    } else {
                        viewHolder.selectedCountView.text = String.format(Locale.getDefault(), "(%d)", count)
                        viewHolder.itemView.isSelected = true
                    }
                    // The arrow points up while the group is expanded and down while it is
                    // collapsed.
                    viewHolder.arrowView.setImageResource(if (isExpanded) R.drawable.ic_action_arrow_top else R.drawable.ic_action_arrow_bottom)
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }
    }


    /**
     * Holds a header's views; only the MULTIPLE type is accepted.
     */
    class MultiChoiceViewHolder : BaseViewHolder {
        val labelView: TextView
        val selectedCountView: TalrerelTextView
        val arrowView: TalrerelImageView

        constructor(view: View, adapter: BaseAdapter<*>, type: SearchItem.SearchItemType, expandable: Boolean) : super(view, adapter, expandable) {
            when (type) {
                SearchItem.SearchItemType.MULTIPLE -> {
                    labelView = itemView.findViewById(R.id.item_search_label)
                    selectedCountView = itemView.findViewById(R.id.item_search_selected_count)
                    arrowView = itemView.findViewById(R.id.item_search_arrow)
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }
        }
    }

    /**
     * Declared inner so its listeners can reach the adapter's getItem, shadeSearch and listener.
     */
    inner class SearchViewHolder : ExpandableViewHolder {
        var labelView: TextView? = null
        var inputView: EditText? = null
        var checkBox: CheckBox? = null
        var switchView: SwitchCompat? = null

        constructor(view: View, type: SearchItem.SearchItemType, adapter: BaseAdapter<*>) : super(view, adapter) {
            when (type) {
                SearchItem.SearchItemType.BASIC -> switchView = itemView.findViewById(R.id.item_search_switch)

                SearchItem.SearchItemType.MULTIPLE_SUBITEM -> {
                    // For sub-items, the layout's root view is itself the CheckBox.
                    checkBox = view as CheckBox
                }

                SearchItem.SearchItemType.STRING -> {
                    labelView = itemView.findViewById(R.id.item_search_label)
                    inputView = itemView.findViewById(R.id.item_search_user_string)
                    // The watcher is attached in a posted runnable, so text set before that
                    // runnable runs is not reported.
                    inputView!!.post {
                        inputView!!.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int){}
                            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                            override fun afterTextChanged(editable: Editable) {
                                // The item is found by the holder's position at the moment of the
                                // edit, so a recycled holder writes to the row it currently shows.
                                // The type check skips positions that now hold a different kind of
                                // row.
                                val item = this@SearchAdapter.getItem(getFlexibleAdapterPosition())!!.content() as SearchItem?
                                if ((item != null) && (item.type() === SearchItem.SearchItemType.STRING)) {
                                    val stringItem = item as SearchItemString
                                    stringItem.setValue(editable.toString())
                                    // The search receives the value just stored in the item.
                                    shadeSearch!!.setSearchString(stringItem.value())
                                    listener.onSearchChanged()
                                }
                            }
                        })
                    }
                }

                SearchItem.SearchItemType.SEPARATOR -> {}
                else -> throw IllegalArgumentException("Unsupported about item type")
            }

            // The switch listener is also attached after a post, so a check made before then does
            // not reach shadeSearch.
            if (type === SearchItem.SearchItemType.BASIC) {
                switchView!!.post {
                    switchView!!.setOnCheckedChangeListener { _, isChecked ->
                        val item = this@SearchAdapter.getItem(getFlexibleAdapterPosition())!!.content() as SearchItem?
                        if ((item != null) && (item.type() === SearchItem.SearchItemType.BASIC)) {
                            val basicItem = item as SearchItemBasic
                            basicItem.setSelected(isChecked)
                            if (isChecked)
                                // The tag is added under the item's position when checked and
                                // removed from that position when unchecked.
                                shadeSearch!!.addTag(basicItem.position, basicItem.tag().id())
                            else
                                shadeSearch!!.removeTag(basicItem.position, basicItem.tag().id())
                            listener.onSearchChanged()
                        }
                    }
                }
            }
        }

        /**
         * Used for empty rows; no views are looked up and no listeners are attached.
         */
        constructor(view: View, adapter: BaseAdapter<*>): super(view, adapter)
    }
}
