/*
 * Paints four L-shaped brackets, one in each corner of the view, as paths drawn with the caller's
 * paint. resize must run before draw, because draw only walks the stored paths and paints nothing
 * while the list is empty.
 */
package app.showcase

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView

class CornerDecorations : TalrerelAnimatedView.Painter {

    /**
     * Holds the paths in the order top left, top right, bottom right, bottom left.
     */
    private val corners = ArrayList<Path>(NUM_CORNERS)

    /**
     * The paths are replaced, not appended, so every size change rebuilds the four corners and
     * earlier sizes are no longer drawn.
     */
    override fun resize(w: Int, h: Int) {
        corners.clear()
        // Integer division gives the arm length from the width only, even for the vertical arms.
        // For example, w = 203 gives 50, so a bracket is 50 long and 6 thick.
        val quarter = w / 4

        // top left
        corners.add(
            Path().apply {
                // Traces the outer edge along the top and left border, then returns 6 units
                // inside, producing a closed L rather than two lines.
                moveTo(quarter.toFloat(), 0f)
                lineTo(0f, 0f)
                lineTo(0f, quarter.toFloat())
                lineTo(6f, quarter.toFloat())
                lineTo(6f, 6f)
                lineTo(quarter.toFloat(), 6f)
                close()
            }
        )

        // top right
        corners.add(
            Path().apply {
                moveTo((w - quarter).toFloat(), 0f)
                lineTo(w.toFloat(), 0f)
                lineTo(w.toFloat(), quarter.toFloat())
                lineTo((w - 6).toFloat(), quarter.toFloat())
                lineTo((w - 6).toFloat(), 6f)
                lineTo((w - quarter).toFloat(), 6f)
                close()
            }
        )

        // bottom right
        corners.add(
            Path().apply {
                // Vertical arms at the bottom also end at h - quarter, so on a tall view their
                // length still depends on the width.
                moveTo(w.toFloat(), (h - quarter).toFloat())
                lineTo(w.toFloat(), h.toFloat())
                lineTo((w - quarter).toFloat(), h.toFloat())
                lineTo((w - quarter).toFloat(), (h - 6).toFloat())
                lineTo((w - 6).toFloat(), (h - 6).toFloat())
                lineTo((w - 6).toFloat(), (h - quarter).toFloat())
                close()
            }
        )

        // bottom left
        corners.add(
            Path().apply {
                moveTo(quarter.toFloat(), h.toFloat())
                lineTo(0f, h.toFloat())
                lineTo(0f, (h - quarter).toFloat())
                lineTo(6f, (h - quarter).toFloat())
                lineTo(6f, (h - 6).toFloat())
                lineTo(quarter.toFloat(), (h - 6).toFloat())
                close()
            }
        )
    }

    /**
     * The paint is used unchanged for all four paths, so its style decides whether they are filled
     * or outlined.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        corners.forEach { path -> canvas.drawPath(path, paint) }
    }

    /**
     * Leaves the paint as given; colour and style come entirely from the caller.
     */
    override fun applyStyle(paint: Paint) = Unit

    companion object {
        private const val NUM_CORNERS = 4
    }
}
