/*
 * Drives two optional arrow image views, looked up by id under a root view, and records in
 * iconsState which ones are shown. onCreate2 restores that state from a Bundle under stateTag, yet
 * hides both views whatever was restored. hideIcons fades out the arrows the state names, then
 * resets the state. The single-arrow show and hide methods fade one view with AnimationBuilder and
 * leave iconsState unchanged.
 */
package app.popup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.showcase.BaseContent

class ArrowsController(
	key: Any,
	root: View,
	@param:IdRes private val nextButtonId: Int,
	@param:IdRes private val previousButtonId: Int
) : BaseContent(root) {

	interface ArrowsListener {
		fun onPrevious()
		fun onNext()
	}

	enum class IconsState {
		NO_ICONS,
		PREVIOUS_ICON,
		NEXT_ICON,
		ALL_ICONS
	}

	val stateTag: String

	var iconsState = IconsState.NO_ICONS

	/**
	 * The lookup runs once, on first use. A missing id gives null, so every method then skips that
	 * arrow.
	 */
	val nextIconView by lazy { root.findViewById<View>(nextButtonId) as ImageView? }

	val previousIconView by lazy { root.findViewById<View>(previousButtonId) as ImageView? }

	init {
		// The key keeps entries apart in a shared Bundle; a key of 1 gives
		// HOME_FRAGMENT_ICONS_STATE_TAG1.
		stateTag = "HOME_FRAGMENT_ICONS_STATE_TAG" + key.toString()
	}

	override fun onCreate2(savedInstanceState: Bundle?) {
		// A null Bundle or an absent entry falls back to NO_ICONS.
		val tag = savedInstanceState?.getSerializable(stateTag) as IconsState?
		iconsState = tag ?: IconsState.NO_ICONS
		nextIconView?.apply { visibility = View.GONE }
		previousIconView?.apply { visibility = View.GONE }
	}

	fun hideIcons(mode: AnimationMode) {
		// Animate out the arrows if any is displayed.
		when (iconsState) {
			IconsState.PREVIOUS_ICON -> hidePreviousIcon(mode)

			IconsState.NEXT_ICON -> hideNextIcon(mode)

			IconsState.ALL_ICONS -> {
				hidePreviousIcon(mode)
				hideNextIcon(mode)
			}

			else -> { /* NO_ICONS -> Nothing to do */
			}
		}
		// The reset also runs when the state was already NO_ICONS.
		iconsState = IconsState.NO_ICONS
	}

	fun hideNextIcon(mode: AnimationMode) {
		nextIconView?.apply {
			AnimationBuilder(this, AnimationType.ALPHA_OUT, null).apply {
				animType = mode
			}.start()
		}
	}

	fun hidePreviousIcon(mode: AnimationMode) {
		previousIconView?.apply {
			AnimationBuilder(this, AnimationType.ALPHA_OUT, null).apply {
				animType = mode
			}.start()
		}
	}

	fun showNextIcon(mode: AnimationMode) {
		nextIconView?.apply {
			AnimationBuilder(this, AnimationType.ALPHA_IN, null).apply {
				animType = mode
			}.start()
		}
	}

	fun showPreviousIcon(mode: AnimationMode) {
		previousIconView?.apply {
			AnimationBuilder(this, AnimationType.ALPHA_IN, null).apply {
				animType = mode
			}.start()
		}
	}
}
