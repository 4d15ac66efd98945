/*
 * Shows, moves or hides the step-by-step help bubble in the visualization screen's button
 * container. For a page, it picks an anchor position and size resources from the step type, builds
 * a HelpTarget, fills the bubble's title, text or image and its progress footer, then computes
 * bounds and an arrow path. A container with no earlier target shows the bubble at the target size
 * at once, while an existing one slides and resizes over 400 ms before a reset runnable is posted.
 * A null page fades the bubble out, restores the last bounds and hides the screenshot.
 */
package app.ar.visualization

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import app.configurator.buttons.ConfiguratorMenu
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import app.catalog.actions.ViewUtils
import app.catalog.actions.VisualizationHelpLoader
import app.ui.buttons.actions.ContainerResetRunnable
import app.ui.buttons.actions.ResetSelectionAction
import app.configurator3.getFlavorString as localizedString
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

internal class StepHelpBinder(
    val fragment: VisualizationMainFragment,
    val step: VisualizationHelpLoader.HelpPage?
) : (VisualizationScreen) -> Unit {
    override fun invoke(screen: VisualizationScreen) {
        if (step != null) {
            // Only BUTTON steps anchor to a menu button. Every other type gets a null action.
            val action: ConfiguratorMenu.ButtonKey?
            val position: TalrerelButtonContainer.HelpPosition
            val heightRef: Int
            val widthRef: Int
            when (step.data.type) {
                VisualizationHelpLoader.StepType.BUTTON -> {
                    action = step.data.action
                    position = TalrerelButtonContainer.HelpPosition.BUTTON
                    heightRef = R.dimen.visualization_step_by_step_help_height
                    widthRef = R.dimen.visualization_step_by_step_help_width
                }
                VisualizationHelpLoader.StepType.CENTER_PHOTO -> {
                    action = null
                    position = TalrerelButtonContainer.HelpPosition.CENTER
                    heightRef = R.dimen.visualization_step_by_step_help_center_photo_height
                    widthRef = R.dimen.visualization_step_by_step_help_center_photo_width
                }
                VisualizationHelpLoader.StepType.GIF -> {
                    action = null
                    position = TalrerelButtonContainer.HelpPosition.BOTTOM
                    heightRef = R.dimen.visualization_step_by_step_help_gif_height
                    widthRef = R.dimen.visualization_step_by_step_help_gif_width
                }
                else -> throw IllegalArgumentException("Unsuported step type : " + step.data.type)
            }
            val container = screen.buttonContainers
            // The last argument is true only for the first page (index 0).
            val helpTarget = TalrerelButtonContainer.HelpTarget(
                action,
                position,
                screen.resources.getDimensionPixelOffset(heightRef),
                screen.resources.getDimensionPixelOffset(widthRef),
                step.index == 0
            )
            // This must be read before helpTarget is overwritten below, because it records whether
            // any bubble was showing before this call.
            val isNew = container.helpTarget == null
            val help = container.bigHelpView
            // Pending animations, old bounds and container animations are cleared first, so the
            // previous step's motion cannot overwrite the new target.
            ViewUtils.cancelPendingAnimation(help)
            container.helpTarget = helpTarget
            container.bounds = null
            container.lastBounds = null
            container.cancelAnimations()
            if (isNew) {
                // A fresh bubble starts fully transparent so the later ALPHA_IN fade is visible. A
                // bubble being replaced keeps its current alpha.
                help.alpha = 0f
            }
            container.fillPaint.alpha = 0
            container.strokePaint.alpha = 0
            // Both paints are hidden and layout is paused until the branch at the end decides how
            // the bubble reaches its new size.
            container.layoutEnabled = false
            help.apply {
                val title = findViewById<TextView>(R.id.fragment_visualization_step_help_title)
                val titleDivider = findViewById<View>(R.id.fragment_visualization_step_help_title_divider)
                val text = findViewById<TextView>(R.id.fragment_visualization_step_help_text)
                val photo = findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
                val close = findViewById<View>(R.id.fragment_visualization_step_help_close)
                val progressTitle = findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
                val progress = findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
                val next = findViewById<TextView>(R.id.fragment_visualization_step_help_next)
                when (step.data.type) {
                    VisualizationHelpLoader.StepType.BUTTON -> {
                        title.visibility = View.VISIBLE
                        titleDivider.visibility = View.VISIBLE
                        text.visibility = View.VISIBLE
                        photo.visibility = View.GONE
                        title.text = step.helpTitle
                        text.text = step.helpText
                    }
                    VisualizationHelpLoader.StepType.GIF,
                    VisualizationHelpLoader.StepType.CENTER_PHOTO -> {
                        title.visibility = View.VISIBLE
                        titleDivider.visibility = View.VISIBLE
                        text.visibility = View.GONE
                        photo.visibility = View.VISIBLE
                        title.text = step.helpTitle
                        // GIF steps load the step's image URL and fall back to a bundled drawable
                        // when it is null. CENTER_PHOTO steps always use a fixed drawable.
                        if (step.data.type === VisualizationHelpLoader.StepType.GIF) {
                            val gifPath = step.data.imageUrl
                            if (gifPath != null) {
                                photo.set(Glide.with(fragment).load(gifPath))
                            } else {
                                photo.set(Glide.with(fragment).load(R.drawable.tuto_360))
                            }
                        } else {
                            photo.set(Glide.with(fragment).load(R.drawable.tuto_ar))
                        }
                    }
                    else -> throw IllegalArgumentException("Unsuported step type : " + step.data.type)
                }
                close.setOnClickListener(MenuClickListener(fragment))
                // Example: index 2 of 5 shows "Step 3/5" with progress 3 of 5. On index 4, 5 < 5
                // is false, so the button reads close instead of next.
                val oneBasedIndex = step.index + 1
                progressTitle.text = "${localizedString(fragment, R.string.step)} $oneBasedIndex/${step.size}"
                progress.max = step.size
                progress.progress = oneBasedIndex
                next.text = localizedString(fragment, if (oneBasedIndex < step.size) R.string.next else R.string.close)
                // The listener passes this same page to a HelpStepHandler when next is tapped.
                next.setOnClickListener(StepNextClickListener(fragment, step))
            }
            // first holds the x and y position for the bubble. second is an optional arrow path,
            // and the arrow is cleared when it is null.
            val origin = container.computeHelpBounds(
                helpTarget,
                container.helpTarget!!.height,
                container.helpTarget!!.width
            )
            if (origin.second != null) {
                container.arrowPath.set(origin.second!!)
            } else {
                container.arrowPath.reset()
            }
            AnimationBuilder(help, AnimationType.ALPHA_IN, null).start()
            // The second argument is 0 for a fresh bubble and 400 when it replaces one.
            container.animateAlpha(255, if (isNew) 0 else 400)
            // A new or centered target skips the animation: layout is re-enabled and the size
            // jumps straight to the target's width and height.
            if (isNew || helpTarget.centered) {
                container.layoutEnabled = true
                container.bigHelpSize.set(container.helpTarget!!.width, container.helpTarget!!.height)
            } else {
                // Move and resize the bubble from its current bounds to the new target
                val prevHeight = help.height
                val prevWidth = help.width
                container.bigHelpSize.set(prevWidth, prevHeight)
                // The bubble is measured with AT_MOST limits equal to its previous size and laid
                // out at its current edges, so animation starts from the old bounds.
                help.measure(
                    View.MeasureSpec.makeMeasureSpec(container.bigHelpSize.x, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(container.bigHelpSize.y, View.MeasureSpec.AT_MOST)
                )
                help.layout(
                    help.left,
                    help.top,
                    help.right,
                    help.bottom
                )
                container.requestLayout()
                container.run {
                    // The position animation lasts 400 ms, matching the size animation, and is
                    // kept in viewAnimators with the container's other view animators.
                    val animator = help.animate()
                        .x(origin.first[0].toFloat())
                        .y(origin.first[1].toFloat())
                        .setDuration(400)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                    viewAnimators.add(animator)
                    animator.start()
                }
                container.run {
                    // Width and height animate separately. Example: going from 300 to 500 px wide,
                    // each frame writes the animated value into bigHelpSize.x and requests a
                    // layout.
                    val horizontalSizer = ValueAnimator.ofInt(prevWidth, helpTarget.width)
                    horizontalSizer.addUpdateListener {
                        bigHelpSize.x = it.animatedValue as Int
                        requestLayout()
                    }
                    val verticalSizer = ValueAnimator.ofInt(prevHeight, helpTarget.height)
                    verticalSizer.addUpdateListener {
                        bigHelpSize.y = it.animatedValue as Int
                        requestLayout()
                    }
                    val set = AnimatorSet()
                    set.setDuration(400)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                    set.playTogether(verticalSizer, horizontalSizer)
                    animators.add(set)
                    set.start()
                }
                // In this branch layoutEnabled stays false here, and the reset runnable is posted
                // after 400 ms, the same length as both animations.
                container.handler.postDelayed(ContainerResetRunnable(container), 400)
            }
        } else {
            val container = screen.buttonContainers
            // Nothing is faded out when no help target is showing, but the screenshot is still
            // hidden below.
            if (container.helpTarget != null) {
                container.cancelAnimations()
                container.layoutEnabled = true
                // The target is captured before the fade so ResetSelectionAction receives the
                // target that was being shown.
                val targetToReset = container.helpTarget
                // Restores the bounds saved before the help was shown.
                container.bounds = container.lastBounds
                val hideAnimation = AnimationBuilder(container.bigHelpView, AnimationType.ALPHA_OUT, null)
                hideAnimation.endAction = ResetSelectionAction(container, targetToReset!!)
                hideAnimation.start()
                container.animateAlpha(0, 0)
            }
            screen.hideScreenshot(AnimationMode.ANIMATE)
        }
    }
}
