/*
 * Adapter for a list of projects that shows each one as a card with name, date, customer and
 * seller tags, an optional price, a product count and a photo. ProjectItem binds a Project into a
 * ProjectViewHolder. The holder looks up its child views only when it is not an empty-view holder.
 * An item click is passed to every registered ProjectItemListener, while each card's remove and
 * visualize buttons get their own ProjectActionListener carrying the bound position. Two flags are
 * read once at construction: one decides whether product counts can appear, the other whether an
 * item click renames or opens the project.
 */
package app.cart.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseItemAdapter
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import recycler.expand.ExpandableViewHolder
import unnamed.ProjectActionListener
import app.datalayer.cached.VersionCache as VersionData
import app.catalog.actions.ResourceHelper
import app.common.ScalePolicy as PhotoStyle
import app.configurator3.getFlavorString
import app.configurator3.getRequestOptions as glideOptions
import app.data.cached.DataLayerManager
import app.listener.ProjectItemListener
import app.targets.loader.DateFormats
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

internal class ProjectSection(context: Fragment, private val horizontalMargin: Int) :
    BaseItemAdapter<SortableItem<*, *>>() {
    /**
     * Every listener in this set receives each item click; because it is a HashSet, a listener
     * added twice is notified only once, and the order of calls is not defined.
     */
    val listeners: MutableSet<ProjectItemListener> = HashSet()
    /** Set by the fragment once it has built the adapter and added its listeners. */
    var initialized = false
    /**
     * Read once from the version data layer; when false the product count is taken as 0, so the
     * label stays hidden.
     */
    private val showBasicConfigurations: Boolean
    /**
     * Comes from the enable_project_edition_screen boolean resource and chooses between
     * onProjectRenamed and onProjectOpened in onOtherItemClick.
     */
    private val enableProjectEdition: Boolean

    init {
        // Held as a WeakReference so this adapter does not keep the fragment reachable.
        fragmentRef = WeakReference(context)
        // Throws a NullPointerException if the DataLayerManager instance is null, and a
        // ClassCastException if the VERSION layer is not a VersionCache.
        showBasicConfigurations = (
            DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData
            )
            .isMultimeubleEnabled
        enableProjectEdition = this.getContext2().resources.getBoolean(R.bool.enable_project_edition_screen)
    }

    override fun onOtherItemClick(item: SortableItem<*, *>, position: Int): Boolean {
        // A clicked item of any other type than ProjectItem throws a ClassCastException here.
        val projectItem = item as ProjectItem
        // With the edition screen enabled a click edits the project, otherwise it opens it
        for (listener in listeners) {
            if (enableProjectEdition) {
                listener.onProjectRenamed(
                    projectItem
                        .content()!!,
                    position
                )
            } else {
                listener.onProjectOpened(
                    projectItem.content()!!,
                    position
                )
            }
        }
        return false
    }

    inner class ProjectItem : ListItem<Project, eu.davidea.viewholders.FlexibleViewHolder> {
        /** The adapter this item belongs to. */
        val outer: ProjectSection get() = this@ProjectSection

        constructor(isHeader: Boolean, pagerScale: Int) : super(isHeader, pagerScale, false)

        constructor(project: Project) : super(project)

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // content() must be non-null, or the bind throws before touching any view.
            val project = content()!!
            val viewHolder = holder as ProjectViewHolder
            val context = viewHolder.itemView.context

            viewHolder.name.text = project.name()
            viewHolder.date.text = DateFormats.formatLongDate(project.lastUpdateDate)

            bindTagCategory(viewHolder.customer, ProjectTagCategory.CUSTOMER_NAME)
            bindTagCategory(viewHolder.login, ProjectTagCategory.USER_LOGIN)

            // When price display is off the text is also cleared, so a recycled holder does not
            // keep an earlier project's price.
            val displayPrice = project.displayPrice()
            viewHolder.totalPrice.visibility = if (displayPrice) View.VISIBLE else View.GONE
            viewHolder.totalPrice.text =
                (if (displayPrice) project.totalPriceAsStringWithMoneySymbol else null)

            // Example: with multi-furniture enabled and 3 basic configurations the label reads the
            // bullet, then 3, then the products string; with 1 configuration, or with the feature
            // off, the label is hidden.
            val productsCount =
                if (showBasicConfigurations) {
                    project
                        .basicConfigurations().size
                } else {
                    0
                }
            if (productsCount > 1) {
                viewHolder.productCount.visibility = View.VISIBLE
                viewHolder.productCount.text = context.getFlavorString(R.string.inn_bullet_symbol) +
                    " " + productsCount +
                    " " + context.getString(R.string.products)
            } else {
                viewHolder.productCount.visibility = View.GONE
            }

            // Loads the main photo with the shared options plus a thumbnail at one tenth of the
            // size as a quick preview; without a photo the placeholder is set directly, so a
            // recycled view does not show the previous project's picture.
            val photoPath = project.mainPhoto()
            if (photoPath != null) {
                viewHolder.photo.set(
                    glide(context)
                        .load(photoPath)
                        .apply(PHOTO_GLIDE_OPTIONS)
                        .thumbnail(0.1f)
                )
            } else {
                viewHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
            }
            // Code 1 (remove) deletes the project, code 0 (visualize) opens it, tied to this
            // bind's position.
            viewHolder.removeButton.setOnClickListener(
                ProjectActionListener(
                    1,
                    position,
                    this
                )
            )
            // New listener objects are created on each bind, so the position they carry matches
            // this holder's latest bind.
            viewHolder.visualizeButton.setOnClickListener(
                ProjectActionListener(
                    0,
                    position,
                    this
                )
            )
        }

        /**
         * Fills the label as the localized customer or seller caption, then " : ", then the name
         * of the first tag of that category; with no such tag the view is cleared and hidden. Any
         * other category throws IllegalArgumentException, but only when the project actually has a
         * tag of it.
         */
        fun bindTagCategory(
            view: TextView,
            category: ProjectTagCategory
        ) {
            val project = content()
            val tag = project!!.firstTagOfCategory(category)
            if (tag != null) {
                val builder = StringBuilder(20)
                when (category) {
                    ProjectTagCategory.CUSTOMER_NAME -> builder.append(
                        view.resources.getString(
                            R.string.customer
                        )
                    )
                    ProjectTagCategory.USER_LOGIN -> builder.append(
                        view.resources.getString(
                            R.string.seller
                        )
                    )
                    else ->
                        throw IllegalArgumentException(
                            "Unsuported tag category : $category"
                        )
                }
                builder.append(" : ").append(tag.name())
                view.text = builder.toString()
                view.visibility = View.VISIBLE
            } else {
                view.text = null
                view.visibility = View.GONE
            }
        }

        override fun getLayoutResInternal(): Int = R.layout.item_project

        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            // The cast requires the inflated view to already have RecyclerView.LayoutParams; both
            // side margins get horizontalMargin, and the params are assigned back so the change
            // applies.
            val params = view.layoutParams as RecyclerView.LayoutParams
            params.leftMargin = horizontalMargin
            params.rightMargin = horizontalMargin
            view.layoutParams = params
            return ProjectViewHolder(view, adapter, false)
        }

        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            // Passing true skips the child view lookup in ProjectViewHolder.
            return ProjectViewHolder(view, adapter, true)
        }
    }

    inner class ProjectViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>,
        isEmptyView: Boolean
    ) : ExpandableViewHolder(view, adapter) {

        /**
         * These stay unset for empty-view holders, and reading one then throws
         * UninitializedPropertyAccessException; bindViewHolderInternal reads them all, so it needs
         * a non-empty holder.
         */
        lateinit var date: TextView
        lateinit var customer: TextView
        lateinit var login: TextView
        lateinit var name: TextView
        lateinit var totalPrice: TextView
        lateinit var productCount: TextView
        lateinit var photo: TalrerelImageView
        lateinit var removeButton: View
        lateinit var visualizeButton: View

        init {
            // Empty view holders have no child views to bind
            if (!isEmptyView) {
                date = view.findViewById(R.id.item_project_date)
                customer = view.findViewById(R.id.item_project_customer)
                login = view.findViewById(R.id.item_project_login)
                name = view.findViewById(R.id.item_project_name)
                totalPrice = view.findViewById(R.id.item_project_total_price)
                productCount = view.findViewById(R.id.item_project_product_count)
                photo = view.findViewById(R.id.item_project_photo)
                removeButton = view.findViewById(R.id.item_project_button_remove)
                visualizeButton = view.findViewById(R.id.item_project_visualize)
            }
        }
    }

    companion object {
        /**
         * Shared by every photo load: center crop, size scaled by ResourceHelper.memoryScale, no
         * animation, the no-photo placeholder while loading and an error drawable if loading
         * fails.
         */
        private val PHOTO_GLIDE_OPTIONS =
            glideOptions(
                PhotoStyle.CENTER_CROP
            ).sizeMultiplier(ResourceHelper.memoryScale).dontAnimate()
                .placeholder(R.drawable.placeholder_no_photo).error(
                    R.drawable.placeholder_photo_error
                )
    }
}
