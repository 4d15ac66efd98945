package app.description

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.FurnitureDescAdapter.DetailsViewHolder
import app.cart.adapter.FurnitureDescAdapter.MoreInfoViewHolder
import app.configurator3.getFlavorString
import app.description.DatasheetViewHolder.MoreInfoViewPool.MoreInfoType
import app.description.DatasheetViewHolder.MoreInfoViewPool.MoreInfoType.BASIC
import app.description.DatasheetViewHolder.MoreInfoViewPool.MoreInfoType.SYMBOLS
import app.description.DatasheetViewHolder.MoreInfoViewPool.MoreInfoType.TEXT_ICON
import app.showcase.BaseContent
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import kotlin.math.min

/**
 * The views are looked up lazily, on first access after the root is inflated.
 */
class DatasheetViewHolder(root: View) : BaseContent(root) {
    val recyclerView: RecyclerView by lazy { findView<RecyclerView>(R.id.fragment_description_recycler) }
    val photoView by lazy { findView<TalrerelImageView>(R.id.fragment_description_photo) }

    val backgroundView by lazy { findView<TalrerelImageView>(R.id.fragment_description_background) }
    val search by lazy { findView<View>(R.id.fragment_description_search) }
    val moreInfoPool = MoreInfoViewPool()

    override fun onCreate2(savedInstanceState: Bundle?) {
        // Must be set before obtain, since the views are inflated with this context.
        moreInfoPool.context = root.context
        // One empty list per view type
        for (type in MoreInfoType.values()) {
            // Every type needs a list here: obtain and recycle use !! on the map and throw
            // NullPointerException for a missing type, including after dispose.
            moreInfoPool.viewsByType[type] = mutableListOf()
        }
    }

    override fun onRelease() {
        moreInfoPool.dispose()
    }

    fun pickDetailContainer(holder: MoreInfoViewHolder, multiline: Boolean, itemsPerColumn: Int, count: Int): ViewGroup {
        // Overflow goes to the second container only for multiline details: with itemsPerColumn = 3,
        // count 4 uses moreInfoContainer2, count 3 the first.
        return if (multiline && count > itemsPerColumn) holder.moreInfoContainer2 else holder.moreInfoContainer
    }

    fun addDetail(parent: ViewGroup, name: String, icon: Int, value: String, ascii: Boolean) {
        // A recycled view must have left its old parent before it comes back here, since addView
        // throws IllegalStateException for a view that still has one.
        moreInfoPool.obtain(parent, BASIC).apply {
            labelView.text = name
            labelView.setCompoundDrawableRes(icon, 0, 0, 0)
            // ASCII values use the numeric font; everything else uses the general one.
            valueView.setFont(getFlavorString(if (ascii) R.string.font_numeric else R.string.font_general))
            valueView.text = value
        }.let { parent.addView(it.itemView) }
    }

    fun addTextDetail(parent: ViewGroup, name: String, value: String, ascii: Boolean) = addDetail(parent, name, 0, value, ascii)

    /**
     * The limit is inclusive: with buttonsPerLine = 3, a count of 3 still goes to buttonsContainer1.
     */
    fun pickHeaderContainer(holder: DetailsViewHolder, buttonsPerLine: Int, count: Int): ViewGroup =
            if (count <= buttonsPerLine) holder.buttonsContainer1 else holder.buttonsContainer2

    /** Scroll the statically-positioned (over RecyclerView) header by half the distance, never past its origin. */
    fun scrollHeader(dy: Int) {
        if (photoView.visibility != View.GONE) {
            // Moves up half of dy and is clamped at 0: from 0, dy = 40 gives -20; then dy = -100
            // gives 30, clamped to 0.
            photoView.translationY = min(photoView.translationY - dy.toFloat() / 2, 0f)
        }
    }

    class MoreInfoViewPool {
        /** The context to inflate views. */
        var context: Context? = null

        /** The contents of the pool for each view type. */
        val viewsByType: MutableMap<MoreInfoType, MutableList<DetailsHolder>> = mutableMapOf()

        /**
         * Obtains a recycled view from the pool, if any, or else creates a new one from resources.
         *
         * @param parent  The ViewGroup holding the view
         * @param type  The type of layout in the pool to obtain.
         *
         * @return The view holder holding the view
         */
        fun obtain(parent: ViewGroup, type: MoreInfoType): DetailsHolder = with (viewsByType[type]!!) {
            if (isEmpty()) {
                // Inflated with attachToRoot false, so the caller adds it to the parent.
                LayoutInflater.from(context).inflate(type.viewId, parent, false)
                        .let { DetailsHolder(it, type) }
            } else {
                // Reuses the oldest recycled holder first.
                removeAt(0)
            }
        }

        /**
         * Puts a view holder back into the recycler pool.
         *
         * @param view The view to recycle
         */
        fun recycle(view: View) {
            // Only views tagged by a DetailsHolder return to the pool; others are ignored,
            // including those whose tag is another class.
            if (view.tag == null) {
                return
            }
            try {
                val holder = view.tag as DetailsHolder
                viewsByType[holder.type]!!.add(holder)
            } catch (e: ClassCastException) { }
        }

        /**
         * When released, remove the references to the Context.
         */
        fun dispose() {
            // Afterwards onCreate2 must run again before obtain or recycle.
            context = null
            viewsByType.clear()
        }

        class DetailsHolder(val itemView: View, val type: MoreInfoType) {
            val iconView: TalrerelTextView?
            val labelView: TalrerelTextView
            val valueView: TalrerelTextView

            init {
                // The tag links the view back to its holder, so recycle can find the pool type.
                itemView.tag = this
                iconView = itemView.findViewById(R.id.fragment_description_details_moreinfo_icon)
                labelView = itemView.findViewById(R.id.fragment_description_details_moreinfo_label)
                valueView = itemView.findViewById(R.id.fragment_description_details_moreinfo_value)

                // SYMBOLS sizes the value, and TEXT_ICON the icon, to the item height in pixels; a
                // TEXT_ICON layout must contain the icon view or !! throws.
                if (type === SYMBOLS) {
                    valueView.sizeInPixels = true
                    valueView.textSize = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat()
                } else if (type === TEXT_ICON) {
                    iconView!!.sizeInPixels = true
                    iconView.textSize = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat()
                }
            }
        }

        /**
         * SYMBOLS shares BASIC's layout but has its own pool list, so pixel-sized holders are
         * never handed out as BASIC.
         */
        enum class MoreInfoType private constructor(internal val viewId: Int) {
            /** A label with its value. */
            BASIC(R.layout.fragment_description_details_moreinfo_item_basic),

            /** Same layout as [BASIC], with the value sized in pixels. */
            SYMBOLS(R.layout.fragment_description_details_moreinfo_item_basic),

            /** An item whose text icon is sized in pixels. */
            TEXT_ICON(R.layout.fragment_description_details_moreinfo_item_text_icon)
        }
    }
}
