/*
 * Defines the contract for a screen that pairs an item stack with a search panel, plus the helpers
 * such a screen uses. ButtonStates records checked and pinned buttons, and ButtonAnimator fades
 * button views and their shared container as buttons are checked. SearchPanel receives its search
 * state, view pool and callbacks through onSearchClosed. onCreate2 then wires the panel and posts
 * rebuildFields on a main-thread handler, which lays one or two inputs per field into a
 * GridLayout. fillFieldValues copies field values into those inputs, and saveAndCheckChanged
 * writes the text back into the search and reports whether its hash moved. SearchStateHolder is a
 * Serializable holder for the item stack, page index, button states and a lazily created search.
 */
package app.controller

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentManager
import androidx.gridlayout.widget.GridLayout
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.common.Pair2
import app.configurator3.getFlavorString
import app.navigation.FragmentStack
import app.showcase.BaseContent
import app.showcase.InputFieldFactory
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import java.io.Serializable
import java.math.BigDecimal

/**
 * A screen offering a search panel.
 * [BUTTON] identifies the buttons passed in click events.
 */
interface SearchScreen<ITEM, BUTTON : Enum<*>> : NavigationScreen, ItemScreen<ITEM>, ViewTracker {
    fun selectItem(item: ITEM)

    /** Opens [item], one of the items of this screen's stack (its items are the screen's [ITEM]s). */
    fun openStackItem(item: FragmentStack.StackItem) = selectItem(item as ITEM)

    fun onButtonClicked(button: BUTTON)

    fun onItemAdded(item: Any)

    fun onItemRemoved(item: Any)

    fun setButtonState(button: BUTTON, isOn: Boolean)

    fun clearSearch()

    fun displayFragment(index: Int, style: BaseFragment.OpeningMode, fragmentManager: FragmentManager)

    /**
     * Keeps track of which buttons are checked and which are pinned.
     */
    class ButtonStates<BUTTON> {
        // Unforced checked values; a button that is in neither this map nor forcedStates reads as
        // unchecked.
        val rawStates = HashMap<BUTTON, Boolean>()
        // Takes precedence over rawStates in isChecked; no method here writes it, so entries come
        // from outside through the public map.
        val forcedStates = HashMap<BUTTON, Boolean>()
        val pinnedButtons = HashSet<BUTTON>()

        // A forced entry wins even when it is false: forced false with raw true reads as
        // unchecked.
        fun isChecked(button: BUTTON): Boolean {
            return when {
                forcedStates.containsKey(button) -> forcedStates.getValue(button)
                rawStates.containsKey(button) -> rawStates.getValue(button)
                else -> false
            }
        }

        fun isPinned(button: BUTTON): Boolean = pinnedButtons.contains(button)

        fun setRawState(button: BUTTON, value: Boolean) {
            rawStates[button] = value
        }

        fun setPinned(button: BUTTON, pinned: Boolean) {
            if (pinned) pinnedButtons.add(button) else pinnedButtons.remove(button)
        }
    }

    open class ButtonAnimator(
        val container: View,
        val showAnimation: AnimationType,
        val hideAnimation: AnimationType,
        buttons: Map<Enum<*>, View>
    ) {
        /**
         * Maps each button to its view and its last checked flag; the flag is mutated in place by
         * setButtonChecked.
         */
        val buttons = HashMap<Enum<*>, Pair2<View, Boolean>>()
        /**
         * Whether the container was last animated as shown; it starts false because every button
         * starts unchecked.
         */
        var anyVisible = false

        init {
            buttons.forEach { (button, view) ->
                this.buttons[button] = Pair2(
                    view,
                    false
                )
            }
        }

        /**
         * Throws NullPointerException for a button that was not in the constructor map.
         */
        fun getButtonView(button: Enum<*>): View = buttons[button]!!.first

        /**
         * Repeating the current state returns early, so no animation replays. Example with buttons
         * A and B both off: checking A fades A in, and anyVisible turns true, so the container
         * plays showAnimation. Checking B then fades B in but leaves the container alone. The
         * container hides only when the last checked button is unchecked.
         */
        fun setButtonChecked(button: Enum<*>, isChecked: Boolean) {
            val state = buttons[button]!!
            if (isChecked == state.second) return
            state.second = isChecked
            val buttonAnim = if (state.second) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            AnimationBuilder(state.first, buttonAnim, null).apply { reversed = true }.start()
            // Recomputed over all buttons after this one's flag changes, so the container follows
            // the set as a whole.
            val containerVisibility = buttons.values.any { it.second }
            if (containerVisibility != anyVisible) {
                anyVisible = containerVisibility
                val containerAnim = if (anyVisible) showAnimation else hideAnimation
                AnimationBuilder(container, containerAnim, null).start()
            }
        }
    }

    /**
     * Panel displaying and editing the current search fields.
     */
    abstract class SearchPanel<FIELD : Field<PREDEFINED>, PREDEFINED : Enum<*>>(
        root: View
    ) :
        BaseContent(root) {
        /**
         * Each of these views is looked up on first access and then cached.
         */
        val titleView: TextView by lazy(SearchPanelTextViewLookup(0, this))
        val simpleLabel: TextView by lazy(SearchPanelTextViewLookup(1, this))
        val advancedLabel: TextView by lazy(SearchPanelTextViewLookup(2, this))
        val contentView: View by lazy(SearchPanelViewLookup(3, this))
        val overlayView: View by lazy(SearchPanelViewLookup(2, this))
        val closeView: View by lazy(SearchPanelViewLookup(1, this))
        val bottomBar: View by lazy(SearchPanelViewLookup(0, this))
        /**
         * Lazily found by id on first access, like the views above.
         */
        val gridLayout: GridLayout by lazy { findView(R.id.string_search_grid) as GridLayout }
        /**
         * Padding in pixels with only a top component, converted from 16 dp; on a density 2.0
         * display that gives 32 px, truncated by toInt.
         */
        val gridPadding by lazy {
            intArrayOf(
                0,
                TypedValue
                    .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        context.resources.displayMetrics
                    ).toInt(),
                0,
                0
            )
        }

        /**
         * Set in onSearchClosed and cleared in onRelease; every method that uses it with !! needs
         * onSearchClosed to have run first.
         */
        var searchState: Search<FIELD>? = null
        /**
         * Supplies itemViews to the input factory and takes views back in clearGrid.
         */
        var viewPool: ViewTracker? = null
        var applySearch: (() -> Unit)? = null
        var reset: (() -> Unit)? = null
        /**
         * Inputs created for each field by the last rebuild, in label order: one view for a single
         * value, two for a min/max pair.
         */
        val fieldViews = HashMap<FIELD, Array<EditText>>()
        var wideLayout = false
        var buildImmediately = false
        var isSimpleMode = false
        var hasAdvancedToggle = false
        /**
         * Zero until onSearchClosed sets it to 2; rebuildFields takes modulo and division by it,
         * so a rebuild before that call would throw ArithmeticException.
         */
        var columnCount = 0
        var isShown = false
        /**
         * Bound to the main looper, so posted rebuilds run on the UI thread.
         */
        val uiHandler = Handler(Looper.getMainLooper())
        /**
         * Hash of the search as last saved or received; saveAndCheckChanged compares against it.
         */
        var lastStateHash: Int = 0

        companion object {
            /**
             * Value labels in simple mode cycle through these colors by their count.
             */
            @JvmField
            @ColorRes
            val searchColors = intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800
            )

            /**
             * Shared by all panels through the companion; it holds zeros until an onCreate2
             * resolves the colors.
             */
            @JvmField
            @ColorInt
            val searchColorsResolved = IntArray(searchColors.size)
        }

        /**
         * Reads columnCount and buildImmediately, which onSearchClosed sets, so that call needs to
         * come first for them to take effect.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {
            // onSearchClosed leaves isShown true, so this call is not skipped and hides the panel
            // instantly.
            updateVisibility(false, AnimationMode.INSTANT)
            closeView.setOnClickListener(SearchPanelClickListener(0, this))
            simpleLabel.setOnClickListener(SearchPanelClickListener(1, this))
            // Computed before updateTitle, which branches on hasAdvancedToggle and isSimpleMode.
            hasAdvancedToggle = isSearchEnabled() && isAdvancedAllowed()
            isSimpleMode = !isSearchEnabled()
            updateTitle(false)
            titleView.setOnClickListener(SearchPanelClickListener(2, this))
            advancedLabel.setOnClickListener(SearchPanelClickListener(3, this))
            gridLayout.columnCount = columnCount
            // Colors are resolved before the rebuild is posted, so value labels get real colors
            // rather than zeros.
            searchColors.forEachIndexed { i, id ->
                searchColorsResolved[i] = ResourceHelper.getColorCompat(context, id)
            }
            scheduleRebuild(buildImmediately)
        }

        /**
         * clearGrid runs before viewPool is nulled because it hands each child back through
         * viewPool!!. Removing pending callbacks keeps a posted rebuild from running against the
         * cleared state.
         */
        override fun onRelease() {
            clearGrid()
            searchState = null
            viewPool = null
            applySearch = null
            reset = null
            uiHandler.removeCallbacksAndMessages(null)
            fieldViews.clear()
        }

        abstract fun getAdvancedFields(): List<FIELD>
        abstract fun isAdvancedAllowed(): Boolean
        abstract fun isSearchEnabled(): Boolean
        abstract fun getLabel(context: Context, field: FIELD): String
        abstract fun getFallbackLabel(context: Context, field: FIELD): String
        abstract fun getSpan(field: FIELD, wide: Boolean): Int
        open fun onFieldsBuilt(items: Map<FIELD, Array<EditText>>) {}
        abstract fun getSimpleFields(): List<FIELD>
        abstract fun getColumnOffset(field: FIELD, wide: Boolean): Int
        abstract fun getPrimaryValue(context: Context, field: FIELD): String
        abstract fun getSecondaryValue(context: Context, field: FIELD): String

        fun onSearchClosed(
            searchState: Search<FIELD>,
            viewPool: ViewTracker,
            useAvailableGridWidth: Boolean,
            buildImmediately: Boolean,
            applySearchAction: () -> Unit,
            resetAction: () -> Unit
        ) {
            this.searchState = searchState
            this.viewPool = viewPool
            applySearch = applySearchAction
            reset = resetAction
            wideLayout = useAvailableGridWidth
            this.buildImmediately = buildImmediately
            isShown = true
            columnCount = 2
            lastStateHash = searchState.stateHashCode()
        }

        fun addToGrid(
            grid: GridLayout,
            view: View,
            horizontalSpanIndex: Int,
            horizontalSpanLength: Int,
            verticalSpanIndex: Int
        ) {
            val params = if (view.layoutParams != null) {
                GridLayout.LayoutParams(view.layoutParams)
            } else {
                GridLayout.LayoutParams()
            }.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = 0
            }
            params.columnSpec = GridLayout.spec(horizontalSpanIndex, horizontalSpanLength, 1f)
            params.rowSpec = GridLayout.spec(verticalSpanIndex, 1, 1f)
            params.setGravity(Gravity.NO_GRAVITY)
            grid.addView(view, params)
        }

        /**
         * Lays out the fields on a running cell index. Reaching a row start moves the index down
         * one extra row, which leaves a free row above each new row of inputs for simple-mode
         * value labels. Example with two columns: the first single field goes to row 1, column 0.
         * The second goes to row 1, column 1. A min/max field then starts at index 4, jumps to 6
         * and fills row 3, columns 0 and 1.
         */
        fun rebuildFields() {
            clearGrid()
            var columnPosition = 0
            var lastRowEnd = 0
            var textViewCount = 0
            val fields = when {
                // Simple mode lays out getAdvancedFields and the other mode getSimpleFields,
                // exactly as written.
                isSimpleMode -> getAdvancedFields()
                else -> getSimpleFields()
            }
            fieldViews.clear()
            fields.forEach { field ->
                val span = getSpan(field, wideLayout)
                val doubled = field.searchType == FieldSearchType.MINMAX
                val viewsNeeded = if (doubled) 2 else 1
                val columns = IntArray(viewsNeeded)
                val rows = IntArray(viewsNeeded)
                val spans = IntArray(viewsNeeded)
                repeat(viewsNeeded) { i ->
                    // A min/max pair starts at the beginning of a row
                    val skipFirst = doubled && i == 0
                    // Pads the index to the next row start so both halves of the pair share a row
                    // when the span allows.
                    if (skipFirst && columnPosition % columnCount != 0) {
                        columnPosition += (columnCount - columnPosition % columnCount)
                    }
                    // If the start of the row is reached, jump to the next row
                    if (columnPosition % columnCount == 0) {
                        columnPosition += columnCount
                    }
                    columns[i] = columnPosition % columnCount
                    rows[i] = columnPosition / columnCount
                    spans[i] = span
                    columnPosition += span
                }
                if (viewsNeeded > 0) {
                    // The cell directly above the first input (one row up, same column). The
                    // simple-mode value label for this field is placed there.
                    lastRowEnd = (rows[0] - 1) * columnCount + columns[0]
                }
                val grid = gridLayout
                val itemViews = viewPool!!.itemViews
                val context = context
                val secondaryLabel = getFallbackLabel(context, field)
                val primaryLabel = getLabel(context, field)
                // The fallback label is used only when the primary label is empty and the fallback
                // is not.
                val label = if (secondaryLabel.isNotEmpty() && primaryLabel.isEmpty()) {
                    secondaryLabel
                } else {
                    primaryLabel
                }
                // Search type ordinal 1 is a single value, ordinal 2 a min/max range
                val labels = when (field.searchType?.ordinal) {
                    1 -> arrayOf(label)
                    2 -> arrayOf(getFlavorString(R.string.minimum), getFlavorString(R.string.maximum))
                    else -> throw IllegalArgumentException(
                        "Unsupported search type : " +
                                field.searchType
                    )
                }
                // Text inputs get the focus-lost listener only outside simple mode; numeric inputs
                // below are built with no listeners at all.
                val focusListeners: Array<View.OnFocusChangeListener> =
                    if (isSimpleMode) emptyArray() else arrayOf(FocusLostListener(this))
                val editViews = labels.mapIndexed { i, l ->
                    val rowIndex = rows[i]
                    val columnIndex = columns[i]
                    val spanIndex = spans[i]
                    val inputParent = if (field.type == FieldType.NUMERIC) {
                        InputFieldFactory.configureInput(
                            grid,
                            l,
                            true,
                            InputFieldFactory.InputType.NUMBER,
                            itemViews,
                            *emptyArray<View.OnFocusChangeListener>()
                        ).apply {
                            (input as DecimalEditText).apply {
                                // Numeric inputs allow six integer digits and two decimals,
                                // bounded to 0 through 100000.
                                setUseDefaultValue(false)
                                configureFormat(
                                    digitsBefore = 6,
                                    digitsAfter = 2,
                                    maxValue = BigDecimal(100000),
                                    minValue = BigDecimal.ZERO
                                )
                            }
                        }
                    } else {
                        InputFieldFactory.createInput(grid, l, itemViews, *focusListeners)
                    }
                    inputParent.apply {
                        // Only min/max inputs show their label as a hint.
                        inputLayout.isHintEnabled = field.searchType == FieldSearchType.MINMAX
                        // The wrapper view goes into the grid, while the inner input is what
                        // fieldViews keeps.
                        addToGrid(
                            grid,
                            parent,
                            columnIndex,
                            spanIndex,
                            rowIndex
                        )
                    }.input
                }.toTypedArray()
                fieldViews[field] = editViews
                val columnOffset = getColumnOffset(field, wideLayout)
                if (isSimpleMode) {
                    // Falls back to the secondary value when the primary is empty; if both are
                    // empty, no label is added and the color count does not advance.
                    val value = getPrimaryValue(context, field).takeIf { it.isNotEmpty() }
                        ?: getSecondaryValue(context, field)
                    if (value.isNotEmpty()) {
                        // With five colors, the sixth label shown reuses the first color.
                        val color = searchColorsResolved[textViewCount % searchColorsResolved.size]
                        // Placed in the free cell above the field's first input, spanning
                        // getColumnOffset columns.
                        addToGrid(
                            grid,
                            TalrerelTextView(context).apply {
                                text = value
                                setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    this@SearchPanel.resources.getDimension(R.dimen.text_small)
                                )
                                gravity = Gravity.START
                                setTextColor(color)
                                setPadding(
                                    gridPadding[0],
                                    gridPadding[1],
                                    gridPadding[2],
                                    gridPadding[3]
                                )
                            },
                            lastRowEnd % columnCount,
                            columnOffset,
                            lastRowEnd / columnCount
                        )
                        textViewCount++
                    }
                }
            }
            // Called once, after every field has its inputs.
            onFieldsBuilt(fieldViews)
        }

        /**
         * Updates the title and entry points text views.
         */
        fun updateTitle(animate: Boolean) {
            // Without the toggle, the title is faded out instead of retitled.
            if (hasAdvancedToggle) {
                val titleId = if (isSimpleMode) R.string.simple_search else R.string.advanced_search
                if (animate) {
                    ViewUtils.setTextSafely(titleView, getFlavorString(titleId))
                } else {
                    titleView.setText(titleId)
                }
            } else AnimationBuilder(
                titleView,
                AnimationType.ALPHA_OUT,
                null
            ).setAnimType(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT).start()
            // Both entry labels fade in together in simple mode and out otherwise; reversed is set
            // on them only when the toggle exists.
            AnimationBuilder(
                simpleLabel,
                if (isSimpleMode) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).setAnimType(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
                .apply { if (hasAdvancedToggle) reversed = true }.start()
            AnimationBuilder(
                advancedLabel,
                if (isSimpleMode) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).setAnimType(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
                .apply { if (hasAdvancedToggle) reversed = true }.start()
        }

        fun clearGrid() {
            // Children are handed back to the pool before removal; this needs viewPool to be
            // non-null.
            repeat(gridLayout.childCount) { viewPool!!.returnView(gridLayout.getChildAt(it)) }
            gridLayout.removeAllViews()
        }

        /**
         * Cancels everything pending on this handler first, so a burst of calls yields one
         * rebuild. A non-immediate call waits 1000 ms, and each new call restarts that wait.
         */
        fun scheduleRebuild(immediate: Boolean) {
            uiHandler.removeCallbacksAndMessages(null)
            uiHandler.postDelayed({
                rebuildFields()
            }, (if (immediate) 0 else 1000).toLong())
        }

        /**
         * Needs each field's value count to match its view count: one value for a single field,
         * two for a range.
         */
        fun fillFieldValues() {
            fieldViews.forEach { (field, views) ->
                when (field.searchType?.ordinal) {
                    1 -> {
                        // Single values read the main value; range fields read min and max in view
                        // order.
                        val values = arrayOf(field.fieldText(0, false))
                        repeat(views.size) { i -> views[i].setText(values[i]) }
                    }
                    2 -> {
                        val values = arrayOf(field.fieldText(0, true), field.fieldText(1, true))
                        repeat(views.size) { i -> views[i].setText(values[i]) }
                    }
                    else -> throw IllegalArgumentException(
                        "Unsupported search type : " +
                                field.searchType
                    )
                }
            }
        }

        // Field type ordinal 0 is numeric, ordinal 1 is text
        private fun Field<PREDEFINED>.fieldText(position: Int, isRange: Boolean) = when (type?.ordinal) {
            0 -> when {
                !isRange -> numericMainValue
                position == 0 -> numericMinValue
                else -> numericMaxValue
            }?.toPlainString() ?: ""
            1 -> textMainValue ?: ""
            else -> throw IllegalArgumentException("Unsupported type : $type")
        }

        /**
         * Rebuilds the search from scratch, then saves the current text of every input.
         */
        fun saveAndCheckChanged(): Boolean {
            searchState!!.reset()
            fieldViews.forEach { (field, views) ->
                searchState!!.saveValue(field, *Array(views.size) { views[it].text.toString() })
            }
            val stateHash = searchState!!.stateHashCode()
            val hasChanged = lastStateHash != stateHash
            // Updated on every call, so a second call with no edits in between returns false.
            lastStateHash = stateHash
            return hasChanged
        }

        /**
         * A call that matches the current isShown state does nothing, so animations are not
         * replayed.
         */
        fun updateVisibility(show: Boolean, animationType: AnimationMode) {
            if (isShown == show) return
            isShown = show
            AnimationBuilder(
                closeView,
                if (show) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            ).setAnimType(animationType).apply {
                reversed = true
                onEnd = {
                    AnimationBuilder(
                        overlayView,
                        if (show) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                        null
                    ).apply { reversed = true }.setAnimType(
                        animationType
                    ).start()
                }
            }.start()
            AnimationBuilder(contentView, if (show) AnimationType.FROM_SIDE_VERTICAL else AnimationType.TO_THE_BOTTOM, null).setAnimType(animationType).start()
            // The bottom bar uses a fixed 380 ms duration, while the content keeps the builder's
            // own duration.
            AnimationBuilder(bottomBar, if (show) AnimationType.FROM_SIDE_VERTICAL else AnimationType.TO_THE_BOTTOM, null).apply { duration = 380L }.setAnimType(animationType).start()
        }
    }

    /**
     * A class for holding search result and state information.
     */
    abstract class SearchStateHolder<ITEM : FragmentStack.StackItem, BUTTON, SEARCH : Search<*>> : Serializable {
        var itemsState: FragmentStack<ITEM>? = null
        var pageIndex = 0
        var buttonStates = ButtonStates<BUTTON>()
        /**
         * Created by createSearch on the first getSearch and reused afterwards.
         */
        private val searchLazy: SEARCH by lazy { createSearch() }
        fun getSearch(): SEARCH = searchLazy
        abstract fun createSearch(): SEARCH
    }
}
