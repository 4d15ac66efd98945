/*
 * Hosts full-size child views plus a floating help bubble (bigHelpView), and draws a filled,
 * stroked arrow path above everything using fillPaint and strokePaint. onMeasure and onLayout
 * stretch every other child over the container. The help view is measured up to bigHelpSize and
 * placed either at bounds or at the rectangle that computeHelpBounds derives from helpTarget: next
 * to a button, at the centre, or near the bottom. While helpTarget is set, touches outside the
 * bubble are intercepted and consumed. animateAlpha fades the arrow paints, and cancelAnimations
 * stops the listed animators and any pending handler work.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat

import com.talrerel.osmose.android.jcbordelet.R

import app.configurator.buttons.ConfiguratorMenu
import app.catalog.actions.ResourceHelper
import app.ui.buttons.actions.AutoHelpToggleListener
import app.configurator3.getFlavorString
import app.preferences.AppPreferences

import java.io.Serializable

import kotlin.math.max

class TalrerelButtonContainer : FrameLayout {
    /**
     * Base gap in pixels between a button edge and the arrow tip, read from a dimension resource.
     */
    private var arrowDistance: Int
    /**
     * Arrow shape painted by draw; nothing is drawn while it is empty.
     */
    internal val arrowPath: Path = Path()
    /**
     * 8dp converted to pixels in the constructor, for example 16px at density 2. For RIGHT and TOP
     * layouts it moves the anchor so the arrow base sits this many pixels inside the bubble edge.
     */
    private var arrowInset: Int
    /**
     * Arrow length and base width in pixels; both axes are set from the same dimension.
     */
    internal val arrowSize: Point = Point()
    /**
     * Largest size the help view is measured at, and the size onLayout passes to computeHelpBounds
     * (x is width, y is height).
     */
    internal val bigHelpSize: Point = Point()
    /**
     * Holds at most the latest alpha fade set; animateAlpha cancels and empties it before adding a
     * new one.
     */
    private val alphaAnimators: MutableList<Animator> = ArrayList()
    /**
     * These animators and the view animators below are cancelled and cleared together by
     * cancelAnimations.
     */
    internal val animators: MutableList<Animator> = ArrayList()
    internal val viewAnimators: MutableList<ViewPropertyAnimator> = ArrayList()
    internal val fillPaint: Paint = Paint()
    /**
     * Copied from fillPaint while that paint is still unconfigured, because property initializers
     * run before the constructor body. It therefore does not pick up fillPaint's anti-aliasing or
     * corner effect; the constructor sets its own colour, width and style.
     */
    internal val strokePaint: Paint = Paint(fillPaint)
    /**
     * Main-thread handler; cancelAnimations drops every callback and message queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * lateinit because the constructor's inflation calls addView before this is assigned.
     */
    internal lateinit var bigHelpView: View
    /**
     * Non-null while help is shown: onLayout computes bounds from it, and the touch overrides
     * consume events.
     */
    internal var helpTarget: HelpTarget? = null
    /**
     * Explicit help rectangle (left, top, right, bottom); when set, onLayout uses it instead of
     * computing one.
     */
    internal var bounds: Array<Int>? = null
    /**
     * Last rectangle computed by onLayout. It is not copied into bounds, so the computation
     * repeats on each layout until bounds is set.
     */
    internal var lastBounds: Array<Int>? = null
    /**
     * When false, onLayout skips positioning the help view and leaves it where it was.
     */
    var layoutEnabled: Boolean = true

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        var res = resources
        arrowSize.set(res.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_size), res.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_size))
        arrowDistance = res.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_distance)
        fillPaint.isAntiAlias = true
        fillPaint.color = ResourceHelper.getColorCompat(context, R.color.button_themable_neutral_background)
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        // Rounds the arrow's corners with a 6px radius.
        fillPaint.pathEffect = CornerPathEffect(6f)
        strokePaint.color = ResourceHelper.getColorCompat(context, R.color.button_themable_neutral_stroke_color)
        strokePaint.strokeWidth = 1f
        strokePaint.style = Paint.Style.STROKE
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot true adds the layout to this container through addView;
        // findViewById then picks the help view out of it.
        bigHelpView = inflater.inflate(R.layout.fragment_visualization_step_help, this, true).findViewById(R.id.fragment_visualization_step_help)
        bigHelpView.visibility = View.GONE
        val neverDisplaySwitch = bigHelpView.findViewById<SwitchCompat>(R.id.never_display_switch)
        // The don't-display-again switch and its divider are made visible only when this boolean
        // resource is true; otherwise they keep their layout visibility.
        if (context.resources.getBoolean(R.bool.enable_configurator_auto_help_in_ar)) {
            neverDisplaySwitch.visibility = View.VISIBLE
            val divider = bigHelpView.findViewById<View>(R.id.fragment_visualization_step_help_bottom_divider)
            divider.visibility = View.VISIBLE
            neverDisplaySwitch.text = getFlavorString(context, R.string.do_not_display_anymore)
            // The checked state is loaded before the listener is attached, so restoring the stored
            // preference does not fire AutoHelpToggleListener.
            neverDisplaySwitch.isChecked = AppPreferences.instance.getBoolean(context, "NEVER_DISPLAY_AUTO_HELP_IN_AR")
            neverDisplaySwitch.setOnCheckedChangeListener(AutoHelpToggleListener)
        }
        // Converts 8dp to pixels and truncates: at density 2.0 this gives 16.
        arrowInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
        // A ViewGroup normally skips its own draw pass; clearing the flag lets the overridden draw
        // run and paint the arrow.
        this.setWillNotDraw(false)
        // Children may draw beyond their own bounds and into this container's padding.
        this.clipChildren = false
        this.clipToPadding = false
    }

    /**
     * Fades both arrow paints from their current alpha to target (Paint alpha, 0 to 255) over
     * 400ms, after delay milliseconds. Because it starts from the current alpha, a new call
     * interrupts a running fade without a jump.
     */
    fun animateAlpha(target: Int, delay: Int) {
        for (animator in alphaAnimators) {
            animator.cancel()
        }
        alphaAnimators.clear()
        // The set's 400ms duration is applied to every child animator, so fillAnimator needs no
        // duration of its own.
        val set = AnimatorSet().setDuration(400)
        set.startDelay = delay.toLong()
        set.interpolator = DecelerateInterpolator()
        // ObjectAnimator writes the value through Paint.setAlpha, found by the property name
        // alpha.
        val strokeAnimator = ObjectAnimator.ofInt(strokePaint, "alpha", strokePaint.alpha, target).apply {
            duration = 400
        }
        val fillAnimator = ObjectAnimator.ofInt(fillPaint, "alpha", fillPaint.alpha, target)
        // Changing a Paint does not redraw the view, so each frame posts an invalidate to repaint
        // the arrow.
        strokeAnimator.addUpdateListener(InvalidateListener(1, this))
        fillAnimator.addUpdateListener(InvalidateListener(0, this))
        set.playTogether(fillAnimator, strokeAnimator)
        set.start()
        alphaAnimators.add(set)
    }

    /**
     * Keeps the help view above any child added after it. The initialization check is needed
     * because the constructor's inflation reaches this before bigHelpView is assigned.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (::bigHelpView.isInitialized) {
            bigHelpView.bringToFront()
        }
    }

    /**
     * Returns the first matching layout; throws IndexOutOfBoundsException when no layout has that
     * position.
     */
    fun findButtonLayout(position: TalrerelButtonLayout.Position): TalrerelButtonLayout = findButtonLayouts(position)[0]

    /**
     * A null position returns every TalrerelButtonLayout found in the controls container; an
     * absent container gives an empty list.
     */
    fun findButtonLayouts(position: TalrerelButtonLayout.Position?): List<TalrerelButtonLayout> {
        val ret: MutableList<TalrerelButtonLayout> = ArrayList()
        val controlsContainer = findViewById<ViewGroup>(R.id.fragment_visualization_controls_container)
        if (controlsContainer != null) {
            // Only direct children of the controls container are checked, in child order.
            for (i in 0 until controlsContainer.childCount) {
                val buttonView = controlsContainer.getChildAt(i)
                if (buttonView is TalrerelButtonLayout) {
                    if (position == null || position == buttonView.position) {
                        ret.add(buttonView)
                    }
                }
            }
        }
        return ret
    }

    /**
     * alphaAnimators is not touched here, so a running arrow fade keeps going.
     */
    fun cancelAnimations() {
        handler.removeCallbacksAndMessages(null)
        for (animator in animators) {
            animator.cancel()
        }
        animators.clear()
        for (animator in viewAnimators) {
            animator.cancel()
        }
        viewAnimators.clear()
    }

    /**
     * Overriding draw rather than onDraw paints the arrow after super.draw has drawn the children,
     * so it appears on top. The fill is drawn first, then the stroke over its edge.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!arrowPath.isEmpty) {
            canvas.drawPath(arrowPath, fillPaint)
            canvas.drawPath(arrowPath, strokePaint)
        }
    }

    /**
     * Posts an invalidate on every animation frame. kind 0 is given to the fill animator and 1 to
     * the stroke animator, and both repaint the same way.
     */
    private class InvalidateListener(
        private val kind: Int,
        private val container: Any
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            when (kind) {
                0 -> (container as TalrerelButtonContainer).postInvalidate()
                1 -> (container as TalrerelButtonContainer).postInvalidate()
                else -> throw NullPointerException()
            }
        }
    }

    // Returns the help view bounds (left, top, right, bottom) and, for a button target, the arrow path pointing at it
    internal fun computeHelpBounds(target: HelpTarget, targetHeight: Int, targetWidth: Int): Pair<Array<Int>, Path?> {
        var button: View? = null
        var buttonLayout: TalrerelButtonLayout? = null
        var anchorX = 0
        var anchorY = 0
        // Half of the target's size, used only by the CENTER and BOTTOM cases.
        val width = target.width / 2
        val height = target.height / 2
        when (target.position) {
            HelpPosition.BUTTON -> {
                // Takes the first button layout whose buttonMap holds target.button; the !! throws
                // if a BUTTON target has no button.
                for (bl in findButtonLayouts(null)) {
                    button = bl.buttonMap[target.button!!]?.view
                    if (button != null) {
                        buttonLayout = bl
                        break
                    }
                }
                if (buttonLayout != null) {
                    // If the button contains a main view, the space around it counts as margin, so
                    // the arrow aims at that inner view; otherwise every margin is 0. For example,
                    // a button 200 wide with main at x 20 and width 160 gives marginLeft 20,
                    // marginRight 20 and buttonWidth 160.
                    val config = button!!.findViewById<View>(R.id.fragment_visualization_controls_main)
                    val marginLeft = config?.x?.toInt() ?: 0
                    val marginRight = if (config != null) button.width - (marginLeft + config.width) else 0
                    val marginTop = config?.y?.toInt() ?: 0
                    val marginBottom = if (config != null) button.height - (marginTop + config.height) else 0
                    val buttonWidth = button.width - (marginLeft + marginRight)
                    // Converts to this container's coordinates by adding the offsets of the
                    // button, the layout and the layout's padding.
                    val buttonLeft = button.left + buttonLayout.left + buttonLayout.paddingLeft + marginLeft
                    val buttonRight = buttonLeft + buttonWidth
                    val buttonHeight = button.height - (marginTop + marginBottom)
                    val buttonTop = button.top + buttonLayout.top + buttonLayout.paddingTop + marginTop
                    val buttonBottom = buttonTop + buttonHeight
                    // isHorizontal decides whether the button centre goes into anchorX or anchorY;
                    // for example, buttonLeft 100 and buttonRight 260 give anchorX 180. The when
                    // below sets anchorX for RIGHT and LEFT layouts and anchorY for TOP and BOTTOM
                    // ones.
                    if (buttonLayout.position.isHorizontal) {
                        anchorX = (buttonRight - buttonLeft) / 2 + buttonLeft
                    } else {
                        anchorY = (buttonBottom - buttonTop) / 2 + buttonTop
                    }
                    when (buttonLayout.position) {
                        // Example for RIGHT with buttonLeft 900, arrow size 24, distance 8 and
                        // inset 16: anchorX = 900 - 24 - 8 + 16 = 884, which becomes the bubble's
                        // right edge.
                        TalrerelButtonLayout.Position.RIGHT -> {
                            anchorX = buttonLeft - arrowSize.x - arrowDistance + arrowInset
                        }
                        TalrerelButtonLayout.Position.LEFT -> {
                            anchorX = buttonRight + arrowSize.x + arrowDistance
                        }
                        TalrerelButtonLayout.Position.TOP -> {
                            anchorY = buttonBottom + arrowSize.y + arrowDistance + arrowInset
                        }
                        TalrerelButtonLayout.Position.BOTTOM -> {
                            anchorY = buttonTop - arrowSize.y - arrowDistance
                        }
                    }
                    var helpLeft = 0
                    var helpTop = 0
                    var helpRight = 0
                    var helpBottom = 0
                    // Centres the bubble on the anchor along one axis, at least 10px from the
                    // start edge, and shifts it back when it passes measuredWidth (or
                    // measuredHeight) minus 10. For example, width 1080, target 400 and anchorX
                    // 1000 turn 800..1200 into 670..1070. A target larger than the space minus 20
                    // still ends with a start edge below 10.
                    if (buttonLayout.position.isHorizontal) {
                        helpLeft = max(10, anchorX - targetWidth / 2)
                        helpRight = helpLeft + targetWidth
                        val margin = 10
                        if (helpRight > measuredWidth - margin) {
                            val excess = helpRight - (measuredWidth - margin)
                            helpRight -= excess
                            helpLeft -= excess
                        }
                    } else {
                        helpTop = max(10, anchorY - targetHeight / 2)
                        helpBottom = helpTop + targetHeight
                        val margin = 10
                        if (helpBottom > measuredHeight - margin) {
                            val excess = helpBottom - (measuredHeight - margin)
                            helpBottom -= excess
                            helpTop -= excess
                        }
                    }
                    // Overwrites only the two edges on the arrow's side. The other pair keeps the
                    // clamped values above, or stays 0 if the clamp worked on the opposite axis.
                    when (buttonLayout.position) {
                        TalrerelButtonLayout.Position.RIGHT -> {
                            helpLeft = anchorX - targetWidth
                            helpRight = anchorX
                        }
                        TalrerelButtonLayout.Position.LEFT -> {
                            helpRight = anchorX + targetWidth
                            helpLeft = anchorX
                        }
                        TalrerelButtonLayout.Position.TOP -> {
                            helpBottom = anchorY + targetHeight
                            helpTop = anchorY
                        }
                        TalrerelButtonLayout.Position.BOTTOM -> {
                            helpTop = anchorY - targetHeight
                            helpBottom = anchorY
                        }
                    }
                    // Triangle with its tip toward the button and its base on the anchor line. In
                    // the RIGHT example above, the tip is at x 892, 8px short of the button at
                    // 900, and the base at 868 lies 16px inside the bubble.
                    val arrow = Path()
                    when (buttonLayout.position) {
                        TalrerelButtonLayout.Position.RIGHT -> {
                            arrow.moveTo((arrowSize.x + anchorX - arrowInset).toFloat(), anchorY.toFloat())
                            arrow.lineTo((anchorX - arrowInset).toFloat(), (anchorY - arrowSize.y / 2).toFloat())
                            arrow.lineTo((anchorX - arrowInset).toFloat(), (anchorY + arrowSize.y / 2).toFloat())
                        }
                        TalrerelButtonLayout.Position.LEFT -> {
                            arrow.moveTo((anchorX - arrowSize.x).toFloat(), anchorY.toFloat())
                            arrow.lineTo(anchorX.toFloat(), (anchorY - arrowSize.y / 2).toFloat())
                            arrow.lineTo(anchorX.toFloat(), (anchorY + arrowSize.y / 2).toFloat())
                        }
                        TalrerelButtonLayout.Position.TOP -> {
                            arrow.moveTo(anchorX.toFloat(), (anchorY - arrowSize.y + arrowInset).toFloat())
                            arrow.lineTo((anchorX - arrowSize.x / 2).toFloat(), (arrowInset + anchorY).toFloat())
                            arrow.lineTo((anchorX + arrowSize.x / 2).toFloat(), (anchorY + arrowInset).toFloat())
                        }
                        TalrerelButtonLayout.Position.BOTTOM -> {
                            arrow.moveTo(anchorX.toFloat(), (arrowSize.y + anchorY).toFloat())
                            arrow.lineTo((anchorX - arrowSize.x / 2).toFloat(), anchorY.toFloat())
                            arrow.lineTo((anchorX + arrowSize.x / 2).toFloat(), anchorY.toFloat())
                        }
                    }
                    arrow.close()
                    return Pair(
                        arrayOf(
                            helpLeft,
                            helpTop,
                            helpRight,
                            helpBottom
                        ),
                        arrow
                    )
                }
                // No layout holds the button: the empty array fails onLayout's size check, so the
                // help view is not positioned.
                return Pair(arrayOf(), null)
            }
            HelpPosition.CENTER -> {
                // Centres a target-sized rectangle on the container; for example, 1080x1920 with a
                // 600x400 target gives 240, 760, 840, 1160.
                val centerX = this.width / 2
                val centerY = this.height / 2
                return Pair(
                    arrayOf(
                        centerX - width, centerY - height,
                        centerX + width, centerY + height
                    ),
                    null
                )
            }
            HelpPosition.BOTTOM -> {
                val centerX = this.width / 2
                // Puts the bottom edge 12dp above the container bottom. For example, height 1920,
                // density 2 and target height 400 give centerY 1696, top 1496 and bottom 1896.
                val centerY = this.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics)
                    .toInt() - height
                return Pair(
                    arrayOf(
                        centerX - width,
                        centerY - height,
                        centerX + width,
                        centerY + height
                    ),
                    null
                )
            }
            else -> throw IllegalArgumentException("Unsuported help position : ${target.position}")
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (helpTarget != null) {
            // While help is shown, touches on or outside the bubble's edges are taken from the
            // children; touches strictly inside go on to the help view and its switch.
            ev.x <= bigHelpView.x || ev.x >= bigHelpView.x + bigHelpView.width
                || ev.y <= bigHelpView.y || ev.y >= bigHelpView.y + bigHelpView.height
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super still runs, but while help is shown every touch reaching here is reported as
        // handled, so it does not pass to views behind.
        val ret: Boolean = super.onTouchEvent(event)
        return helpTarget != null || ret
    }

    override fun performClick(): Boolean {
        // Likewise reports the click as handled while help is shown.
        val ret: Boolean = super.performClick()
        return helpTarget != null || ret
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view == bigHelpView) {
                // Without a help target, the help view keeps its previous layout.
                if (helpTarget != null) {
                    var visibleBounds = bounds
                    // Computed bounds are stored in lastBounds but not in bounds, so they are
                    // recomputed on each layout; the arrow path returned with them is not used
                    // here.
                    if (visibleBounds == null) {
                        val absoluteBounds =
                            computeHelpBounds(helpTarget!!, bigHelpSize.y, bigHelpSize.x)
                        visibleBounds = absoluteBounds.first
                        lastBounds = visibleBounds
                    }
                    // An empty array from computeHelpBounds, or layoutEnabled set to false, leaves
                    // the help view where it was.
                    if (visibleBounds.size == 4 && layoutEnabled) {
                        view.layout(visibleBounds[0], visibleBounds[1], visibleBounds[2], visibleBounds[3])
                        // x is left plus translationX, so setting x and y to the laid-out edges
                        // resets any translation to zero.
                        view.x = visibleBounds[0].toFloat()
                        view.y = visibleBounds[1].toFloat()
                    }
                }

            } else {
                // Places non-help children at 0,0 over the container's full size.
                view.layout(0, 0, right - left, bottom - top)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the spec sizes whatever their mode, so this container takes the size its parent
        // offers.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view == bigHelpView) {
                // bigHelpSize is the bubble size that the step help sets (StepHelpBinder), so the
                // help view is measured at most that size.
                view.measure(
                    MeasureSpec.makeMeasureSpec(
                        bigHelpSize.x,
                        MeasureSpec.AT_MOST
                    ), MeasureSpec.makeMeasureSpec(bigHelpSize.y, MeasureSpec.AT_MOST)
                )
            } else {
                // The exact container size matches onLayout, which places these children at 0,0
                // over the whole container.
                view.measure(
                    MeasureSpec.makeMeasureSpec(
                        measuredWidth,
                        MeasureSpec.EXACTLY
                    ), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                )
            }
        }
    }

    override fun removeAllViews() {
        // Clears the help target first, so touch handling stops consuming events once the help
        // view is removed along with the other children.
        helpTarget = null
        super.removeAllViews()
    }

    /**
     * Describes where help is shown: button identifies the target for BUTTON, and height and width
     * are the full size used for CENTER and BOTTOM. Being Serializable lets it be written with
     * Java serialization.
     */
    class HelpTarget : Serializable {
        val button: ConfiguratorMenu.ButtonKey?
        val position: HelpPosition
        val height: Int
        val width: Int
        val centered: Boolean

        constructor(
            button: ConfiguratorMenu.ButtonKey?,
            helpPosition: HelpPosition,
            height: Int,
            width: Int,
            centered: Boolean
        ) {
            this.button = button
            this.width = width
            this.height = height
            this.position = helpPosition
            this.centered = centered
        }
    }

    /**
     * BUTTON places help beside a button with an arrow, CENTER puts it in the middle of the
     * container, and BOTTOM centres it horizontally 12dp above the bottom edge.
     */
    enum class HelpPosition {
        BUTTON, CENTER, BOTTOM
    }
}
