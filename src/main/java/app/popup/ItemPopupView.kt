package app.popup

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cart.adapter.PhotoPagerAdapter
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.common.ScalePolicy
import app.showcase.BaseContent
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

/**
 * Popup displaying the details of an item.
 */
class ItemPopupView(root: View, key: Any) : BaseContent(root) {

	/*
	|--------------------------------------------------------------------------
	| Types
	|--------------------------------------------------------------------------
	 */

	/** Common controls for the popup. */
	interface PopupListener {
		fun onCloseClicked()

		fun onInfoClicked(item: PopupItem)

		fun onVisualizeClicked(item: PopupItem)

		/** Called each time show() has put an item in the popup. */
		fun onPopupOpened() {}
	}

	/**  The popup data requirements. */
	interface PopupItem {
		fun name(): String

		fun description(): String?

		fun photos(): Collection<Photo>

		fun hasDatasheet(): Boolean

		fun isDisplayable(): Boolean

		/** @return the formatted price, if any. */
		fun price(): String?
	}


	/**
	 * The states of the popup:
	 * - NONE if the popup was never created.
	 * - CREATED if the details view has been created and the details are not set to be displayed.
	 * - DISPLAYED if the details view has been created and the details are must be displayed.
	 */
	enum class PopupState {
		NONE,
		CREATED,
		DISPLAYED
	}

	/*
	|--------------------------------------------------------------------------
	| Instance Members
	|--------------------------------------------------------------------------
	 */

	/** View of the item's name. */
	private var nameView: TextView? = null

	/** View of the item's price. */
	private var priceView: TextView? = null

	/** View of the item's description. */
	private var descriptionView: TextView? = null

	/** Furniture photos album. */
	private var photosView: View? = null

	/** Background of the details view. */
	private var backgroundView: View? = null

	/** Furniture photos album, set dynamically. */
	private var photoPager: FixedViewPager? = null

	/** Item info button. */
	private var infosButton: TalrerelImageButton? = null

	/** Visualize button. */
	private var visualizeButton: TalrerelImageButton? = null

	/** The button closing the popup. */
	private var closeButton: TalrerelImageButton? = null

	/** Controller of the photo album arrows. */
	private val arrows: ArrowsController

	/** The popup container. */
	private val container: ViewGroup

	/** The pager adapter. */
	private val photoAdapter: PhotoPagerAdapter

	/** The state of the popup. */
	private var state: PopupState? = null

	val keyPrefix: String

	/** Whether the last two corners of the background are rounded. */
	var useShadow = false

	/*
	|--------------------------------------------------------------------------
	| Initializers
	|--------------------------------------------------------------------------
	 */

	init {
		keyPrefix = key.toString()
		container = root as ViewGroup
		arrows = ArrowsController(prefixKey("PopupArrows"), container, R.id.item_popup_next, R.id.item_popup_previous)
		photoAdapter = PhotoPagerAdapter()
	}

	/*
	|--------------------------------------------------------------------------
	| Actions
	|--------------------------------------------------------------------------
	 */

	/** Initialize the popup. */
	override fun onCreate2(savedInstanceState: Bundle?) {
		// Starts fully transparent so the popup stays invisible until show() fades it in.
		container.alpha = 0f
		photoAdapter.setPhotoStyle(ScalePolicy.FIT_CENTER)
		photoAdapter.setQuality(Bitmap.Config.ARGB_8888)
		photoAdapter.showFeedback = false
		photoAdapter.notifyDataSetChanged()
		// Get the popup state if any.
		state = if (savedInstanceState != null)
			// The cast assumes the bundle came from saveState(); a bundle without this key yields
			// null, which then fails the cast.
			savedInstanceState.getSerializable(prefixKey("ITEM_POPUP_DETAILS_STATE_KEY")) as PopupState
		else
			PopupState.NONE
		// Must create the root details view.
		if (state != PopupState.NONE) {
			// Rebuilds the details view after a restore so dismiss() and show() find the views
			// they expect in CREATED or DISPLAYED.
			createDetailsView(savedInstanceState)
		}
	}

	override fun onRelease() {
		// Release the allocated views.
		nameView = null
		priceView = null
		descriptionView = null
		photosView = null
		backgroundView = null
		// Detaches the arrows from the pager first, since the pager reference is dropped on the
		// next line.
		photoPager?.albumArrows = null
		photoPager = null
		infosButton = null
		visualizeButton = null
		closeButton = null
	}

	/** The animation mode last asked for the popup. */
	var animationMode = AnimationMode.ANIMATE
		private set

	fun setAnimationMode(mode: AnimationMode) {
		animationMode = mode
	}

	/** Hiding animation for the details view. */
	fun dismiss(animation: AnimationMode): Boolean {
		when (state) {
			PopupState.DISPLAYED -> {
				animateOut(animation)
				// Going back to CREATED rather than NONE keeps the inflated views, so the next
				// show() skips inflation.
				state = PopupState.CREATED
				return true
			}
			PopupState.NONE, PopupState.CREATED -> {
				// Nothing was displayed and nothing was needed.
				return false
			}
			else -> {
				// Reached only while state is still null, before onCreate() has run; it is handled
				// like DISPLAYED.
				animateOut(animation)
				state = PopupState.CREATED
				return true
			}
		}
	}

	private fun animateOut(animation: AnimationMode) {
		// Animate the fading.
		AnimationBuilder(container, AnimationType.ALPHA_OUT, null)
			.apply { animType = animation }
			.start()
	}

	/**
	 * Every bundle key is prefixed with the popup key so several popups can save state in one
	 * bundle without clashing.
	 */
	fun prefixKey(key: String): String {
		return keyPrefix + key
	}

	fun saveState(outState: Bundle) {
		outState.putSerializable(prefixKey("ITEM_POPUP_DETAILS_STATE_KEY"), state)
		// The arrows state is saved here because the controller has no save method of its own.
		outState.putSerializable(arrows.stateTag, arrows.iconsState)
	}

	/** Set the details views elements' state according to an item. */
	private fun showItem(listener: PopupListener, item: PopupItem) {
		// Set the name
		nameView!!.text = item.name()
		// Set the price
		val price = item.price()
		// A null price hides the view; setting its text to null afterwards is then harmless.
		price?.let {
			priceView!!.visibility = View.VISIBLE
		} ?: run {
			priceView!!.visibility = View.GONE
		}
		priceView!!.text = price
		// Set the description
		descriptionView!!.text = item.description()
		// Fill the photo pager with the item's photos if any.
		photoAdapter.clearPhotos()
		photoAdapter.addPhotos(item.photos())
		// Visibility is decided from the item's photos, so an item without photos hides the whole
		// album.
		photosView!!.visibility = if (item.photos().isEmpty()) View.GONE else View.VISIBLE

		// Resets the pager to the first photo so a new item never opens at the previous item's
		// position.
		photoPager!!.savedPosition = 0
		photoPager!!.loopEnabled = true
		photoPager!!.animationDuration = 400
		// The adapter is set again for each item, after the pager options above, so the reset
		// position and loop setting take effect.
		photoPager!!.setAdapter(photoAdapter)
		// Get info button
		infosButton!!.apply {
			visibility = if (item.hasDatasheet()) View.VISIBLE else View.GONE
			// The listener captures this item, so later clicks report the item shown when show()
			// was called.
			setOnClickListener { listener.onInfoClicked(item) }
		}

		// Get visualize
		visualizeButton!!.apply {
			visibility = if (item.isDisplayable()) View.VISIBLE else View.GONE
			setOnClickListener { listener.onVisualizeClicked(item) }
		}

		// Close
		closeButton!!.setOnClickListener { listener.onCloseClicked() }
	}

	private fun createDetailsView(savedInstanceState: Bundle?) {
		// First clean the view.
		container.removeAllViews()
		// Inflate the details view.
		val detailsView = LayoutInflater.from(context).inflate(R.layout.item_popup_details, container, false)
		// Inflated with attachToRoot false and added explicitly, after removeAllViews() has
		// cleared any earlier details view.
		container.addView(detailsView)
		// Retrieve the views.
		nameView = detailsView.findViewById(R.id.item_popup_name)
		priceView = detailsView.findViewById(R.id.item_popup_price)
		descriptionView = detailsView.findViewById(R.id.item_popup_description)
		photosView = detailsView.findViewById(R.id.item_popup_details_photos)
		backgroundView = detailsView.findViewById(R.id.item_popup_background)
		// Corners 1 and 2 are always rounded; corners 3 and 4 follow useShadow, which must be set
		// before this view is created.
		ViewUtils.setBackgroundCornerRadius(
			backgroundView!!,
			backgroundView!!.resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(),
			top_left = true,
			top_right = true,
			bottom_left = useShadow,
			bottom_right = useShadow
		)
		photoPager = detailsView.findViewById(R.id.item_popup_photos)
		// Arrows are wired only if the layout contains a pager, and they are restored from the
		// same bundle.
		if (photoPager != null) {
			arrows.onCreate2(savedInstanceState)
			photoPager!!.albumArrows = arrows
		}
		// Then obtain the buttons.
		infosButton = detailsView.findViewById(R.id.item_popup_infos)
		visualizeButton = detailsView.findViewById(R.id.item_popup_visualize)
		closeButton = detailsView.findViewById(R.id.item_popup_close)
		// Keeps DISPLAYED when restoring a displayed popup; otherwise marks the view as created
		// but hidden.
		if (state != PopupState.DISPLAYED) {
			state = PopupState.CREATED
		}
	}

	/** Shows the item in the popup with a fade in animation. */
	fun show(eventListener: PopupListener, item: PopupItem, animation: AnimationMode) {
		// Inflation happens lazily on the first show(), and a null bundle gives the arrows their
		// default state.
		if (state == PopupState.NONE) {
			createDetailsView(null)
		}
		// When an item is already shown, content swaps only at the end of the fade out, so the old
		// item is never seen fading in.
		if (state == PopupState.DISPLAYED && animation == AnimationMode.ANIMATE) {
			// State is DISPLAYED, animate out then in.
			// The current furniture is replaced, so we must play a fade in/out animation.

			// Hiding duration in milliseconds.
			val dismissDuration = 100L

			AnimationBuilder(container, AnimationType.ALPHA_OUT, null).apply {
				duration = dismissDuration
				onEnd = {
					showItem(eventListener, item)
					// Animate the fading.
					AnimationBuilder(container, AnimationType.ALPHA_IN, null).apply {
						duration = dismissDuration
					}.start()
				}
			}.start()
		} else {
			// Also covers a non-animated swap while displayed: the content changes at once, then
			// the fade in runs with the requested mode.
			showItem(eventListener, item)
			// Animate the fading.
			AnimationBuilder(container, AnimationType.ALPHA_IN, null)
				.apply { animType = animation }
				.start()
		}
		// All actions done, state is DISPLAYED.
		state = PopupState.DISPLAYED
		eventListener.onPopupOpened()
	}

	/*
	|--------------------------------------------------------------------------
	| Models
	|--------------------------------------------------------------------------
	 */
	class FurnitureItem(val furniture: Furniture) : PopupItem {
		override fun name(): String {
			return furniture.name()
		}

		override fun hasDatasheet(): Boolean {
			return furniture.hasDatasheet()
		}

		override fun isDisplayable(): Boolean {
			return furniture.isDisplayable
		}

		override fun description(): String? {
			return furniture.shortDescription()
		}

		override fun photos(): Collection<Photo> {
			return furniture.photos()
		}

		override fun price(): String? {
			return FurniturePrices.priceAsString(furniture)
		}

	}

	class PoiItem(private val poi: PointOfInformation) : PopupItem {
		override fun name(): String {
			return poi.name
		}

		override fun hasDatasheet(): Boolean {
			return false
		}

		override fun isDisplayable(): Boolean {
			return false
		}

		override fun description(): String? {
			return poi.description
		}

		override fun photos(): Collection<Photo> {
			return poi.photos()
		}

		/**
		 * Points of information never carry a price, so the popup hides the price view for them.
		 */
		override fun price(): String? {
			return null
		}
	}
}
