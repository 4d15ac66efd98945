/*
 * Draws the shape of a pluggable Painter with one shared Paint and can pulse that paint's colour.
 * Assigning painter lets it restyle the paint, onSizeChanged has it rebuild its paths for the new
 * pixel size, and onDraw hands it the canvas and paint. When animation is enabled, an endlessly
 * reversing animator drives the colour; it is cancelled on detach and restarted on attach.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import app.cache.ipc.StyleableIds
import app.showcase.CornerDecorations
import app.showcase.InvalidateOnUpdate
import app.editor.factory.ScreenSize
import kotlin.math.min

class TalrerelAnimatedView(context: Context, attrs: AttributeSet) : View(context, attrs) {
  private val paint = Paint()
  private var pulseAnimator: ValueAnimator? = null

  /**
   * The setter restyles the shared paint but builds no paths; a painter's geometry is only made
   * when onSizeChanged calls resize.
   */
  var painter: Painter? = null
    set(value) {
      field = value
      value?.applyStyle(paint)
    }

  /**
   * Outlines, with a dashed stroke width pixels thick, the largest box of the world's aspect ratio
   * that fits the view, resting on its bottom edge.
   */
  class LetterboxPainter(width: Int) : Painter {
    private val path = Path()
    private val width = width.toFloat()

    override fun resize(w: Int, h: Int) {
      val ratio = 2
      // The world is the renderer's surface, whose width and height the 3D scene is drawn at.
      val worldSize = ScreenSize()
      // Fit the width first and fall back to fitting the height. With w=1080, h=1920 and a
      // 1920x1080 world, contentHeight is 607, so the box spans y 1313..1920 at full width; a
      // 1080x1920 world in a 1920x1080 view gives contentHeight 3413 > h, so contentWidth is 607
      // and paddingX is 656.
      val contentHeight = (w * worldSize.height / worldSize.width).toInt()
      val contentWidth = if (contentHeight > h) (worldSize.width * h / worldSize.height).toInt() else w
      val clampedHeight = if (contentHeight > h) h else contentHeight
      // All vertical slack goes above the box, while horizontal slack is split evenly on both
      // sides.
      val paddingY = h - clampedHeight
      val paddingX = (w - contentWidth) / ratio
      path.reset()
      path.moveTo(paddingX.toFloat(), h.toFloat())
      path.lineTo((w - paddingX).toFloat(), h.toFloat())
      path.lineTo((w - paddingX).toFloat(), paddingY.toFloat())
      path.lineTo(paddingX.toFloat(), paddingY.toFloat())
      path.close()
    }

    override fun draw(canvas: Canvas, paint: Paint) {
      canvas.drawPath(path, paint)
    }

    override fun applyStyle(paint: Paint) {
      paint.style = Paint.Style.STROKE
      paint.strokeWidth = width
      // Replaces the CornerPathEffect set in init, because the painter setter styles the same
      // shared paint; dashes are 20 on and 20 off.
      paint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)
    }
  }

  /**
   * Draws a downward arrow: a shaft from the top to half height, then a head tapering to the
   * bottom centre.
   */
  class ArrowPainter(width: Int, height: Int) : Painter {
    private val path = Path()
    private val width = width.toFloat()

    override fun resize(w: Int, h: Int) {
      val centerDisplacement = 2
      val wSmall = width / 2f
      val halfH = h / 2f
      val halfW = w / 2f
      // Head half-width is twice the shaft width, capped at half the view: with width=10, w=100,
      // h=200 the shaft spans x 45..55 and the head x 30..70 at y 100, meeting at (50, 200).
      val dX = min(halfW, 2f * width)
      path.reset()

      path.moveTo(halfW - wSmall, 0f)
      path.lineTo(halfW - wSmall, halfH)
      path.lineTo(halfW - dX, halfH)
      path.lineTo(halfW, h.toFloat())
      path.lineTo(halfW + dX, halfH)
      path.lineTo(halfW + wSmall, halfH)
      path.lineTo(halfW + wSmall, 0f)

      path.close()
      val matrix = Matrix()
      matrix.postRotate(0f, (w / centerDisplacement).toFloat(), (h / centerDisplacement).toFloat())
      path.transform(matrix)
    }

    override fun draw(canvas: Canvas, paint: Paint) {
      canvas.drawPath(path, paint)
    }

    override fun applyStyle(paint: Paint) {}
  }

  /**
   * Draws four L-shaped brackets, one per corner of the view, with arms cornerWidth long and
   * cornerHeight thick.
   */
  class CornersPainter(w: Int, h: Int) : Painter {
    private val corners = ArrayList<Path>(4)
    private val cornerWidth = w.toFloat()
    private val cornerHeight = h.toFloat()

    init {
      corners.add(Path())
      corners.add(Path())
      corners.add(Path())
      corners.add(Path())
    }

    override fun resize(w: Int, h: Int) {
      // With cornerWidth=40 and cornerHeight=8 the top-left piece runs (40,0), (0,0), (0,40),
      // (8,40), (8,8), (40,8); the other three mirror it against the view's w and h.
      var path = corners[0]
      path.reset()
      path.moveTo(cornerWidth, 0f)
      path.lineTo(0f, 0f)
      path.lineTo(0f, cornerWidth)
      path.lineTo(cornerHeight, cornerWidth)
      path.lineTo(cornerHeight, cornerHeight)
      path.lineTo(cornerWidth, cornerHeight)
      path.close()

      path = corners[1]
      path.reset()
      path.moveTo(w - cornerWidth, 0f)
      path.lineTo(w.toFloat(), 0f)
      path.lineTo(w.toFloat(), cornerWidth)
      path.lineTo(w - cornerHeight, cornerWidth)
      path.lineTo(w - cornerHeight, cornerHeight)
      path.lineTo(w - cornerWidth, cornerHeight)
      path.close()

      path = corners[2]
      path.reset()
      path.moveTo(w.toFloat(), h - cornerWidth)
      path.lineTo(w.toFloat(), h.toFloat())
      path.lineTo(w - cornerWidth, h.toFloat())
      path.lineTo(w - cornerWidth, h - cornerHeight)
      path.lineTo(w - cornerHeight, h - cornerHeight)
      path.lineTo(w - cornerHeight, h - cornerWidth)
      path.close()

      path = corners[3]
      path.reset()
      path.moveTo(cornerWidth, h.toFloat())
      path.lineTo(0f, h.toFloat())
      path.lineTo(0f, h - cornerWidth)
      path.lineTo(cornerHeight, h - cornerWidth)
      path.lineTo(cornerHeight, h - cornerHeight)
      path.lineTo(cornerWidth, h - cornerHeight)
      path.close()
    }

    override fun draw(canvas: Canvas, paint: Paint) {
      corners.forEach { path -> canvas.drawPath(path, paint) }
    }

    override fun applyStyle(paint: Paint) {}
  }

  /**
   * The view calls applyStyle once on assignment, resize on each size change and draw from each
   * onDraw.
   */
  interface Painter {
    fun draw(canvas: Canvas, paint: Paint)

    fun resize(w: Int, h: Int)

    fun applyStyle(paint: Paint)
  }

  init {
    var paintColor = Color.BLACK
    val styleAttr =
      context.obtainStyledAttributes(
        attrs,
        StyleableIds.attrsSeptenary
      )
    // Black remains if the attribute is absent; only the colour list's default colour is used.
    styleAttr.getColorStateList(9)?.let {
      paintColor = it.defaultColor
    }
    styleAttr.recycle()

    val attributes =
      context.obtainStyledAttributes(
        attrs,
        StyleableIds.attrsTertiary
      )

    val shouldAnimate = attributes.getBoolean(0, true)
    attributes.recycle()
    setWillNotDraw(false)
    paint.isDither = true
    paint.color = Color.WHITE

    if (!isInEditMode) {
      // One density-independent pixel, truncated to whole pixels
      val roundCornerScale =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics).toInt().toFloat()
      paint.pathEffect = CornerPathEffect(roundCornerScale)
    }
    paint.isAntiAlias = true
    if (shouldAnimate) {
      val valueAnimator =
        ObjectAnimator.ofObject(paint, "color", ArgbEvaluator(), paintColor, 0x00FFFFFF)
      valueAnimator.addUpdateListener(InvalidateOnUpdate(this))
      valueAnimator.repeatCount = ValueAnimator.INFINITE
      valueAnimator.repeatMode = ValueAnimator.REVERSE
      valueAnimator.setDuration(1000).start()
      pulseAnimator = valueAnimator
    }

    if (isInEditMode) {
      paint.color = paintColor
      painter = CornerDecorations()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Cancelling on detach leaves the animator unstarted, so reattaching restarts the pulse; one
    // that is still running is left alone.
    pulseAnimator?.let { if (!it.isStarted) it.start() }
  }

  override fun onDetachedFromWindow() {
    pulseAnimator?.cancel()
    super.onDetachedFromWindow()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (painter == null)
      return
    painter?.draw(canvas, paint)
  }

  override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(w, h, oldW, oldH)
    // Camera distance scales with height, for example 2000 when h is 200, for any 3D rotation
    // applied to this view.
    cameraDistance = 10f * h
    painter?.resize(w, h)
  }
}
