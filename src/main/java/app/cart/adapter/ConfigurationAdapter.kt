/*
 * Lists configurations as cards, each showing its furniture name, total price, an optional
 * checkbox and the furniture's main photo. A tap on a row reaches photoListeners through
 * onOtherItemClick. A checkbox change goes through a ConfigurationCheckListener bound at each
 * bind, which records the state on the item before notifying configurationListeners. The adapter's
 * photoStyle picks the shared request options for every photo, and checkboxVisible fixes checkbox
 * visibility when each holder is created.
 */
package app.cart.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.configurator3.applyPhotoStyle
import app.configurator3.getRequestOptions
import app.common.ScalePolicy
import app.listener.ConfigurationSelectListener
import app.listener.ConfigurationToggleListener
import app.catalog.actions.ResourceHelper
import app.catalog.actions.ViewUtils
import app.adapter.BaseItemAdapter
import recycler.expand.ExpandableViewHolder
import d.a.a.a.b.o2.listitem.ListItem
import d.a.a.a.b.o2.listitem.SortableItem
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.lang.ref.WeakReference

/**
 * To display a list of Configuration with the main photo of their Furniture.
 * Triggers [ConfigurationSelectListener]
 * when an item is clicked, and [ConfigurationToggleListener]
 * when its checkbox is toggled.
 */
internal class ConfigurationAdapter(
  context: Fragment,
  val photoStyle: ScalePolicy,
  val checkboxVisible: Boolean
) : BaseItemAdapter<SortableItem<*, *>>() {

  /**
   * Listeners to forward "select configuration item" events to.
   */
  val photoListeners = HashSet<ConfigurationSelectListener>()

  /**
   * Listeners to forward "toggle configuration item" events to.
   */
  val configurationListeners = HashSet<ConfigurationToggleListener>()

  /**
   * The fragment is held weakly, so the adapter does not keep it alive.
   */
  init {
    fragmentRef = WeakReference(context)
  }

  /**
   * Every item here is assumed to be a ConfigurationItem; any other type throws ClassCastException
   * before listeners are notified.
   */
  override fun onOtherItemClick(item: SortableItem<*, *>, position: Int): Boolean {
    val configurationItem = item as ConfigurationItem
    photoListeners.forEach { listener ->
      listener.onConfigurationSelected(configurationItem.content() as Configuration, position)
    }
    return false
  }

  /**
   * Represents a Configuration card to display.
   */
  class ConfigurationItem(
    val configurationAdapter: ConfigurationAdapter,
    configuration: Configuration,
    var checked: Boolean
  ) : ListItem<Configuration, eu.davidea.viewholders.FlexibleViewHolder>(configuration) {

    override fun getLayoutResInternal(): Int = R.layout.item_configuration

    override fun createViewHolderInternal(
      fastAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
      view: View
    ): eu.davidea.viewholders.FlexibleViewHolder = ConfigurationViewHolder(view, fastAdapter, availableForSelection = configurationAdapter.checkboxVisible)

    /**
     * Empty items get the same holder as normal ones, so they look up the same views and get the
     * same checkbox visibility.
     */
    override fun createEmptyViewHolderInternal(
      fastAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
      view: View
    ): eu.davidea.viewholders.FlexibleViewHolder = ConfigurationViewHolder(view, fastAdapter, availableForSelection = configurationAdapter.checkboxVisible)

    override fun bindViewHolderInternal(
      fastAdapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
      holder: eu.davidea.viewholders.FlexibleViewHolder,
      position: Int,
      payloads: List<*>
    ) {
      val viewHolder = holder as ConfigurationViewHolder
      val context = viewHolder.itemView.context
      val configuration = content() as Configuration
      // A configuration without furniture shows an empty name rather than failing.
      val name = if (configuration.hasFurniture()) {
        configuration.furniture().name()
      } else {
        ""
      }

      // The `!!` calls in this method require the layout to contain every view the holder looks
      // up; a missing one throws NullPointerException here.
      viewHolder.nameView!!.text = name

      val price = configuration.prices().totalAsString()
      // INVISIBLE keeps the price view's space in the layout, so cards without a price keep the
      // same shape. A null price sets the text to null as well.
      viewHolder.priceView!!.visibility = if (price != null) {
        View.VISIBLE
      } else {
        View.INVISIBLE
      }
      viewHolder.priceView.text = price

      // Holders are recycled, so the old listener is removed before the stored state is restored.
      // Otherwise setting isChecked would fire a toggle event for a change the user never made. A
      // new listener is then bound to this item.
      viewHolder.checkBox!!.run {
        setOnCheckedChangeListener(null)
        this.isChecked = checked
        setOnCheckedChangeListener(ConfigurationCheckListener(this@ConfigurationItem))
      }

      // Display photo.
      val photo = if (configuration.hasFurniture()) {
        configuration.furniture(true).mainPhoto()
      } else {
        null
      }

      // With a photo, the background is cleared before loading. Without one, the view gets the
      // background color and the placeholder drawable, so a recycled holder does not keep the
      // previous card's photo.
      if (photo != null) {
        ViewUtils.removeBackground(viewHolder.imageView!!)
        viewHolder.imageView.set(
          configurationAdapter.getRequestManager(context)
              .load(photo)
              .apply(photoOptionsByStyle[configurationAdapter.photoStyle]!!)
              .applyPhotoStyle(viewHolder.imageView, configurationAdapter.photoStyle)
        )
      } else {
        viewHolder.imageView!!.setBackgroundColor(
          ResourceHelper.getColorCompat(
            context,
            R.color.background
          )
        )
        viewHolder.imageView.setImageResource(R.drawable.placeholder_no_photo)
      }
    }
  }

  /**
   * Holds data about a [ConfigurationItem] to display.
   */
  class ConfigurationViewHolder(
    v: View,
    adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
    availableForSelection: Boolean
  ) : ExpandableViewHolder(v, adapter) {

    val nameView: TextView? = v.findViewById(R.id.item_configuration_name)
    val priceView: TextView? = v.findViewById(R.id.item_configuration_price)
    val imageView: TalrerelImageView? = v.findViewById(R.id.item_configuration_image)
    /**
     * Visibility is set once, when the holder is built, from the adapter's checkboxVisible flag.
     * GONE removes the checkbox from the layout entirely.
     */
    val checkBox: CheckBox? = v.findViewById<CheckBox>(R.id.item_configuration_checkbox)
        ?.also { checkbox ->
      checkbox.visibility = if (availableForSelection) View.VISIBLE else View.GONE
    }

  }

  companion object {
    /**
     * One entry per ScalePolicy value, so lookups by photoStyle always find options. Unlike the
     * catalog options, no decode format is set here.
     */
    val photoOptionsByStyle = HashMap<ScalePolicy, RequestOptions>()
        .apply {
          ScalePolicy.values()
              .forEach { policy ->
            this[policy] = policy.getRequestOptions()
                .sizeMultiplier(ResourceHelper.memoryScale)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
          }
        }
  }
}
