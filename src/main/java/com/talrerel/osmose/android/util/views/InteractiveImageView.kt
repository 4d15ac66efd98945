/*
 * Shows a photo from its local document path, center-cropped, and draws a tappable circular marker
 * over it for each point in a PointAdapter. loadImage starts two Glide requests. The untransformed
 * one yields the image's intrinsic size, from which scale and crop offset are computed and
 * updateMarkers rebuilds the markers in view coordinates. The other request fills the view itself
 * and moves state to LOADED, and only then does onDraw paint markers. setPhoto and onSizeChanged
 * decide through ViewState whether to load now or wait for a size, while touch events and
 * onPointOfInformation update the adapter's selected and activated ids.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObservable
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.renderscript.Float2
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import app.catalog.actions.ViewUtils
import app.base.android.helpers.getColorCompat
import app.showcase.ImageViewObserver
import app.showcase.PhotoPointListener
import app.showcase.PhotoPointSelector
import app.showcase.TapGestureListener
import app.documents.files.DocumentFiles
import d.a.a.b.g.geometry.IntPoint
import java.util.HashSet
import java.util.LinkedHashMap
import kotlin.math.ceil
import kotlin.math.max

/**
 * Image view displaying a photo with touchable points of information.
 */
@SuppressLint("ViewConstructor")
class InteractiveImageView(context: Context, attributeSet: AttributeSet) : TalrerelImageView(context, attributeSet), PhotoPointListener {

    private var photo: Photo? = null
    internal var adapter: PointAdapter? = null
    /**
     * Indexed by DrawState ordinal; entries stay null until a caller fills them, and then that
     * state's icon is drawn over its circle.
     */
    val drawables = arrayOfNulls<Drawable>(DrawState.values().size)

    /**
     * Indexed by DrawState ordinal; init fills all three entries with an anti-aliased paint of
     * that state's color.
     */
    private val paints = arrayOfNulls<Paint>(DrawState.values().size)
    private val adapterObserver = ImageViewObserver(this)
    /**
     * Keyed by point id in the adapter's insertion order, which is also the order ACTION_DOWN
     * tests markers in.
     */
    internal val markers = LinkedHashMap<Int, PointMarker>()

    /**
     * Intrinsic pixel size of the decoded image, set by the untransformed load.
     */
    private val imageSize = IntPoint(0, 0)
    /**
     * Image pixels cropped off the left or top by center crop, so image coordinates minus this
     * offset, times scale, give view coordinates.
     */
    private val imageOffset = IntPoint(0, 0)
    private var scale = 1f

    override fun onPointOfInformation(poi: PhotoPointOfInformation?) {
        // A null poi clears the activation; activate also falls back to -1 when the id is not
        // among the adapter's points.
        adapter?.let { adp -> if (poi != null) adp.activate(poi.id) else adp.activatedId = -1 }
        invalidate()
    }

    enum class ViewState {
        INIT,
        SIZED,
        LOADING,
        PENDING,
        LOADED
    }

    internal val listeners = HashSet<PhotoPointSelector>()
    private lateinit var gestureDetector: GestureDetectorCompat
    private var state: ViewState? = null

    init {
        useApplicationContext = true
        scaleType = ImageView.ScaleType.CENTER_CROP
        gestureDetector = GestureDetectorCompat(context, TapGestureListener(this))

        DrawState.NORMAL.run {
            val paint = Paint()
            paint.color = context.getColorCompat(R.color.icons_trend_poi)
            paint.isAntiAlias = true
            paints[ordinal] = paint
        }

        DrawState.PRESSED.run {
            val paint = Paint()
            paint.color = context.getColorCompat(R.color.icons_trend_poi_pressed)
            paint.isAntiAlias = true
            paints[ordinal] = paint
        }

        DrawState.ACTIVATED.run {
            val paint = Paint()
            paint.color = context.getColorCompat(R.color.icons_trend_poi_activated)
            paint.isAntiAlias = true
            paints[ordinal] = paint
        }

        setBackgroundColor(context.getColorCompat(R.color.background))

        // photo is still null here, so an unsized view starts as INIT and a sized one becomes
        // SIZED without loading anything.
        if (width == 0 || height == 0) {
            state = if (photo == null) ViewState.INIT else ViewState.PENDING
        } else {
            state = ViewState.SIZED
            photo?.let { loadImage() }
        }
    }

    /**
     * Requires photo to be set, as both requests dereference it with !!.
     */
    private fun loadImage() {
        setBackgroundColor(context.getColorCompat(R.color.background))
        markers.clear()

        // Untransformed load: gives the intrinsic image size used to place the points on the cropped view
        Glide
            .with(context)
            .load(DocumentFiles.localPath(photo!!.asDocument()))
            .apply(noTransformOptions)
            .into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadStarted(placeholder: Drawable?) {}

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val drawable = resource
                    imageSize.run {
                        x = drawable.intrinsicWidth
                        y = drawable.intrinsicHeight
                    }

                    // Example: view 1000x500, image 2000x2000 gives x=0.5, y=0.25, scale=0.5;
                    // since x>y, visibleHeight=ceil(0.25/0.5*2000)=1000 and
                    // imageOffset.y=(2000-1000)/2=500.
                    Float2(1f, 1f).apply {
                        x = width / imageSize.x.toFloat()
                        y = height / imageSize.y.toFloat()

                        scale = max(x, y)

                        imageOffset.run { this.x = 0; this.y = 0 }

                        if (x > y) {
                            val visibleHeight = ceil(y / x * imageSize.y).toInt()
                            imageOffset.y = (imageSize.y - visibleHeight) / 2
                        } else {
                            val visibleWidth = ceil(x / y * imageSize.x).toInt()
                            imageOffset.x = (imageSize.x - visibleWidth) / 2
                        }
                    }

                    // Markers can only be placed once size, scale and offset are known, so they
                    // are rebuilt here rather than when loading starts.
                    updateMarkers()
                }
            })

        Glide
            .with(context)
            .load(DocumentFiles.localPath(photo!!.asDocument()))
            .apply(
                placeholderOptions
            )
            .thumbnail(0.1f)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Falling back to SIZED keeps onDraw from drawing markers; returning false
                    // lets Glide show the error drawable from placeholderOptions.
                    state = ViewState.SIZED
                    setBackgroundColor(context.getColorCompat(R.color.background))
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide set the drawable on this view as usual.
                    state = ViewState.LOADED
                    ViewUtils.removeBackground(this@InteractiveImageView)
                    return false
                }
            })
            .into(this)
    }

    internal fun updateMarkers() {
        markers.clear()

        adapter?.points?.apply {
            for ((id, pointOfInformation) in this) {
                val location = pointOfInformation.location
                val marker = PointMarker()
                // With the example above, an image point (1000, 750) maps to ((1000-0)*0.5,
                // (750-500)*0.5) = (500, 125).
                val x = (((location.x - imageOffset.x) * scale).toInt())
                val y = (((location.y - imageOffset.y) * scale).toInt())

                // All markers share one size, taken from the first drawable set among the states,
                // else 5 px.
                val drawable = drawables[DrawState.NORMAL.ordinal]
                    ?: drawables[DrawState.PRESSED.ordinal]
                    ?: drawables[DrawState.ACTIVATED.ordinal]

                val markerWidth = drawable?.intrinsicWidth ?: 5
                val markerHeight = drawable?.intrinsicHeight ?: 5

                // The radius is the larger side divided by 1.5, so a 24x24 icon gets a 16 px
                // radius, a 32 px circle that extends past the icon.
                marker.path.addCircle(x.toFloat(), y.toFloat(), max(markerHeight, markerWidth) / 1.5f, Path.Direction.CW)
                marker.path.close()

                // Integer halving loses a pixel on odd sizes: a 25 px icon spans x-12 to x+12.
                marker.bounds.set(
                    x - markerWidth / 2,
                    y - markerHeight / 2,
                    x + markerWidth / 2,
                    y + markerHeight / 2
                )

                val bounds = RectF().also {
                    // Touch area is the circle's bounding box, which is larger than the icon's
                    // bounds.
                    marker.path.computeBounds(it, false)
                }.run {
                    Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                }

                marker.touchBounds.set(bounds)

                markers[id] = marker
            }
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        adapter ?: return

        // Markers are drawn only after the displayed image has loaded; a selected (pressed) id
        // takes precedence over the activated one.
        if (state == ViewState.LOADED) {
            for ((id, marker) in markers) {

                var state = DrawState.NORMAL
                if (id == adapter!!.selectedId)
                    state = DrawState.PRESSED
                else if (id == adapter!!.activatedId)
                    state = DrawState.ACTIVATED

                // The circle is filled first and the icon drawn over it.
                paints[state.ordinal]?.let {
                    canvas.drawPath(marker.path, it)
                }

                drawables[state.ordinal]?.apply {
                    setBounds(marker.bounds)
                    draw(canvas)
                }
            }
        }
    }

    /**
     * A new size changes scale and offset, so the image is reloaded and markers rebuilt, unless no
     * photo has been given yet (INIT).
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (state != ViewState.INIT) {
            loadImage()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The gesture detector sees every event before the selection handling below.
        gestureDetector.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                adapter?.let {
                    // Only the first marker in insertion order containing the touch is selected; a
                    // touch outside every marker leaves selectedId unchanged.
                    for ((markerId, marker) in markers) {
                        if (marker.touchBounds.contains(x.toInt(), y.toInt())) {
                            it.selectedId = markerId
                            invalidate()
                            break
                        }
                    }
                }
                // Consuming ACTION_DOWN keeps the view receiving the UP or CANCEL that clears the
                // selection.
                return true
            }
            MotionEvent.ACTION_UP -> {
                adapter?.let {
                    it.selectedId = -1
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                adapter?.let {
                    it.selectedId = -1
                    invalidate()
                }
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    fun setAdapter(adapter: PointAdapter) {
        // Detaching from the previous adapter stops its changes from reaching this view;
        // notifyChanged then informs the observer right away.
        this.adapter?.unregisterObserver(adapterObserver)
        this.adapter = adapter
        adapter.registerObserver(adapterObserver)
        adapter.notifyChanged()
    }

    fun setPhoto(photo: Photo) {
        this.photo = photo
        // While the view still has no size, loading is deferred as PENDING and started by
        // onSizeChanged.
        markers.clear()
        state?.let {
            if ((it == ViewState.INIT || it == ViewState.PENDING) && (width == 0 || height == 0)) {
                state = ViewState.PENDING
                return
            }
        }
        state = ViewState.LOADING
        loadImage()
    }

    /**
     * Holds the points by id; selectedId and activatedId use -1 for none.
     */
    class PointAdapter : DataSetObservable() {
        val points = LinkedHashMap<Int, PhotoPointOfInformation>()
        var selectedId = -1
        var activatedId = -1

        fun activate(id: Int) {
            activatedId = if (points.containsKey(id)) id else -1
        }
    }

    /**
     * path is the filled circle, bounds the icon rectangle and touchBounds the circle's bounding
     * box, all in view coordinates.
     */
    class PointMarker {
        val path: Path = Path()
        val bounds = Rect()
        val touchBounds = Rect()
    }

    enum class DrawState {
        NORMAL,
        PRESSED,
        ACTIVATED
    }

    companion object {
        /**
         * Loads at 75% of the target size and shows the error drawable when the load fails.
         */
        private val placeholderOptions = RequestOptions()
            .sizeMultiplier(0.75f)
            .error(R.drawable.placeholder_photo_error)

        /**
         * Without transformations the view's center crop is not applied, so the drawable keeps the
         * image's own proportions for computing scale and offset.
         */
        private val noTransformOptions = RequestOptions()
            .dontTransform()
    }
}
