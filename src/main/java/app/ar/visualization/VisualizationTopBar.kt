/*
 * Drives the visualization screen's top bar: title, price and recap-banner views that are looked
 * up lazily, slide animations that show or hide the whole bar, and fade or bounds transitions for
 * single views. The init block builds the shared transitions and already reads the price legend,
 * price and title views, so the layout must be in root at construction. onCreate2 hides the title,
 * price and banner, wires their click listeners to app actions, and after the first layout hides
 * the bars instantly. Text colors follow mode3d and priceMode and are reapplied whenever the text
 * change transition ends.
 */
package app.ar.visualization

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.base.android.helpers.getColorCompat
import app.configurator3.getFlavorString
import app.controller2.AppController
import app.showcase.BaseContent
import app.transition.ChangeText
import app.view.ActionListener
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** The visualization top bar */
class VisualizationTopBar(root: View) : BaseContent(root), Transition.TransitionListener {

  /**
   * Picks the price legend string and, for VARIANTS, the red legend color applied in updateColors.
   */
  internal enum class PriceDisplayMode {
    INDICATIVE_PRICE_SIMPLE, INDICATIVE_PRICE_VARIANTS
  }

  /**
   * Maps a numeric code to an app action: 0 for the title, 1 for the price, 2 for banner collapse;
   * any other code does nothing on click.
   */
  internal class TopBarClickListener(
    val action: Int
  ) : View.OnClickListener {
    /**
     * One shared instance per code, so onCreate2 attaches these same objects rather than creating
     * new listeners.
     */
    companion object {
      val topLabelClickListener = TopBarClickListener(0)
      val topPriceClickListener = TopBarClickListener(1)
      val bannerCollapseClickListener = TopBarClickListener(2)
    }

    override fun onClick(view: View) {
      when (action) {
        0 -> AppController.getApiClient().onAction(ActionListener.Action.PROJECT_TOP_LABEL)
        1 -> AppController.getApiClient().onAction(ActionListener.Action.PROJECT_TOP_PRICE)
        2 -> AppController.getApiClient().onAction(ActionListener.Action.BANNER_COLLAPSE)
      }
    }
  }

  /**
   * Each lookup resolves on first access; the title and price lookups search inside topBar, so
   * topBar must exist in the root layout.
   */
  private val topBar : View by lazy { findView<View>(R.id.fragment_visualization_topbar) }
  internal val recapBanner : View by lazy { findView<View>(R.id.fragment_visualization_top_banner_recap) }
  internal val collapseButton : TalrerelImageButton by lazy { findView<TalrerelImageButton>(R.id.fragment_visualization_top_banner_collapse_button) }
  val recapRecycler : RecyclerView by lazy { findView<RecyclerView>(R.id.fragment_visualization_top_banner_recap_recycler) }
  val recapRecyclerContainer : View by lazy { findView<View>(R.id.fragment_visualization_top_banner_recap_recycler_container) }
  internal val titleLayout : View by lazy { topBar.findViewById<View>(R.id.fragment_visualization_top_title_layout) }
  val titleText : TextView by lazy { topBar.findViewById<TextView>(R.id.fragment_visualization_top_title) }
  internal val priceLayout : View by lazy { topBar.findViewById<View>(R.id.fragment_visualization_top_price_layout) }
  val priceText : TextView by lazy { topBar.findViewById<TextView>(R.id.fragment_visualization_top_price) }
  private val priceLegend : TextView by lazy { topBar.findViewById<TextView>(R.id.fragment_visualization_top_price_legend) }
  /**
   * Built once in init and reusable as the show or hide argument of setVisibleAnimated; only
   * textChangeTransition has this bar registered as a listener.
   */
  internal val textChangeTransition : Transition
  internal val expandTransition : Transition
  internal val fadeInTransition : Transition
  internal val fadeOutTransition : Transition

  /**
   * Changing priceMode or mode3d has no visible effect until updatePriceLegend or updateColors
   * runs again.
   */
  internal var priceMode = PriceDisplayMode.INDICATIVE_PRICE_SIMPLE

  internal var mode3d = Mode3d.VIEWER

  private var expanded = false

  internal var recapShown = false

  internal var priceVisible = false

  internal var titleVisible = false

  /** Whether the bar counts the project's cart status among what it shows; it has no cart status view. */
  internal var cartStatusEnabled = false

  private var animateBanner = false

  /**
   * Slides the bar in with animation; the banner moves only when animateBanner allows it.
   */
  fun animateShow() {
    animateBars(true, AnimationMode.ANIMATE)
  }

  internal fun animateBars(show: Boolean, animationMode: AnimationMode) {
    animateView(show, animationMode, topBar)
    // The banner is always animated when hiding, but when showing only if animateBanner is set.
    if (!show || animateBanner) {
      animateView(show, animationMode, recapBanner)
    }
  }

  private fun animateView(show: Boolean, animationMode: AnimationMode, view: View) {

      val toTheTopAnimation = AnimationType.TO_THE_TOP
      // 3D modes are grouped by their Mode3d ordinal
      val animationType =
          if (show)
              // The direction comes from the app model's mode3d, not this bar's field. Ordinals 2,
              // 4, 5, 6 and 10 use FROM_SIDE_VERTICAL, and 3, 7, 8, 9, 11 and 12 use TO_THE_TOP.
              // Any other ordinal, including 0 and 1, throws when showing, while hiding always
              // uses TO_THE_TOP.
              when (AppController.getApiClient().getAppModel().mode3d.ordinal) {
                  2, 4, 5, 6, 10 -> AnimationType.FROM_SIDE_VERTICAL

                  3, 7, 8, 9, 11, 12 -> AnimationType.TO_THE_TOP

                  else -> throw IllegalStateException("Unknown 3D  mode" + AppController.getApiClient().getAppModel().mode3d)
              }
          else
              toTheTopAnimation

      val builder = AnimationBuilder(view, animationType, null)
      // The mode passed in (ANIMATE from animateShow, INSTANT from onCreate2) decides how the
      // builder runs the movement.
      builder.setAnimType(animationMode)
      builder.setInterpolator(DecelerateInterpolator(1.4f))
      builder.start()
  }

  /**
   * Changes the view's visibility through a delayed transition on its parent only when visible
   * differs from current, using show or hide. The callback runs only when the target is visible,
   * before any transition, and gets whether a change happened. Returns visible so callers can
   * store it as the new current flag. Example: current=false, visible=true calls callback(true)
   * and then fades in; current=true, visible=true only calls callback(false).
   */
  fun setVisibleAnimated(
    current: Boolean,
    visible: Boolean,
    view: View,
    show: Transition,
    hide: Transition,
    callback: (((visibilityChanged: Boolean) -> Unit)?)
  )
    :  Boolean {
    val visibilityChanged = current != visible
    if (visibilityChanged) {

      if (visible) {
        if(callback != null) {
          callback(visibilityChanged)
        }
      }

      val transition = if (visible) show else hide

      // The parent must be a ViewGroup or the cast throws. The transition must begin before the
      // visibility change so it can capture the starting state.
      TransitionManager.beginDelayedTransition(view.parent as ViewGroup, transition)
      // Hidden views become GONE, so they give up their layout space.
      view.visibility = if (visible) View.VISIBLE else View.GONE
    } else if(visible) {
      if(callback != null) {
        callback(visibilityChanged)
      }
    }
    return visible
  }

  init {
    // Fades last 200 ms and bounds and text changes last 300 ms.
    val duration = 200
    val changeDuration = 300

    val transition = TransitionSet()
    val fadein = Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(duration.toLong())
    val changeBounds = ChangeBounds().setInterpolator(OvershootInterpolator(1f)).setDuration(changeDuration.toLong())
    val fadeout = Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(duration.toLong())

    // Fade out, bounds change and fade in are added in that order; a TransitionSet plays its
    // children together unless its ordering is changed.
    transition.addTransition(fadeout)
    transition.addTransition(changeBounds)
    transition.addTransition(fadein)
    expandTransition = transition

    // The old text fades out and the new text fades in.
    textChangeTransition =
      ChangeText()
        .setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN)
        .setInterpolator(DecelerateInterpolator())
        .setDuration(changeDuration.toLong())

    // Registering the bar lets onTransitionEnd reapply the colors after each text change.
    textChangeTransition.addListener(this)
    fadeInTransition = Fade(Fade.IN)
      .setInterpolator(DecelerateInterpolator(0.5f))
      .setDuration(duration.toLong())
    fadeOutTransition = Fade(Fade.OUT)
      .setInterpolator(DecelerateInterpolator(0.5f))
      .setDuration(duration.toLong())


    // Runs at construction so the legend and colors match the default SIMPLE and VIEWER states.
    updatePriceLegend()
    updateColors()
  }

  public override fun onCreate2(savedInstanceState: Bundle?) {
    val priceIcon = topBar.findViewById<View>(R.id.fragment_visualization_top_price_icon)
    // The price icon shows only when the configurator's price details popup is enabled.
    priceIcon.visibility = if (ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled)
      View.VISIBLE
    else
      View.GONE

    titleLayout.visibility = View.GONE
    priceLayout.visibility = View.GONE
    recapBanner.visibility = View.GONE

    titleLayout.setOnClickListener(TopBarClickListener.topLabelClickListener)
    priceLayout.setOnClickListener(TopBarClickListener.topPriceClickListener)

    collapseButton.setOnClickListener(TopBarClickListener.bannerCollapseClickListener)

    // Waiting for layout lets the views be measured before they are hidden without animation.
    ViewUtils.runAfterLayout(topBar) { animateBars(false, AnimationMode.INSTANT) }
  }

  internal fun updatePriceLegend() {
    priceLegend.text = getFlavorString(
      when (priceMode) {
        VisualizationTopBar.PriceDisplayMode.INDICATIVE_PRICE_SIMPLE -> R.string.indicated_price
        VisualizationTopBar.PriceDisplayMode.INDICATIVE_PRICE_VARIANTS -> R.string.indicative_price_variants
      }
    )
  }

  override fun onTransitionStart(transition: Transition) {
  }

  override fun onTransitionEnd(transition: Transition) {
    updateColors()
  }

  override fun onTransitionCancel(transition: Transition) {
  }

  override fun onTransitionPause(transition: Transition) {
  }

  override fun onTransitionResume(transition: Transition) {
  }

  /**
   * VIEWER mode uses dark grey text and every other mode uses light grey. The legend turns red in
   * VARIANTS mode and otherwise matches the text. Example: a non-VIEWER mode with SIMPLE gives
   * grey_0 on all three views.
   */
  internal fun updateColors() {
    val textColorId = if (mode3d == Mode3d.VIEWER) R.color.grey_900 else R.color.grey_0
    val priceLegendColor = if (priceMode == VisualizationTopBar.PriceDisplayMode.INDICATIVE_PRICE_VARIANTS) R.color.red_400 else textColorId
    val textColor = context.getColorCompat(textColorId)
    val legendColor = context.getColorCompat(priceLegendColor)
    priceText.setTextColor(textColor)
    priceLegend.setTextColor(legendColor)
    titleText.setTextColor(textColor)
  }
}
