/*
 * Feeds a ViewPager with photo pages built from an internal list that addPhotos and clearPhotos
 * fill and empty. Each page is inflated from one of two layouts, tagged with its position, and
 * given a Glide request for the photo's local file. A tap on a page sends the photo URL and
 * position to every TextListener in photoListeners. addPhotos, clearPhotos, setPhotoStyle and
 * setQuality each call notifyDataSetChanged, and getItemPosition answers POSITION_NONE, so the
 * pager rebuilds all pages with the new data or settings.
 */
package app.cart.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import app.catalog.actions.ResourceHelper
import app.common.ScalePolicy
import app.configurator3.getRequestOptions
import app.documents.files.DocumentFiles
import app.listener.TextListener
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Photo

class PhotoPagerAdapter(
    private val elevation: Float = 0f
) : PagerAdapter() {

    private var photoStyle: ScalePolicy = ScalePolicy.FIT_CENTER
    private var quality: Bitmap.Config = Bitmap.Config.RGB_565
    /**
     * Read only in instantiateItem, and changing it does not notify, so only pages built
     * afterwards show the change.
     */
    var showFeedback = true
    private val photos: ArrayList<Photo> = arrayListOf()
    val photoListeners = hashSetOf<TextListener>()

    /**
     * With exactly one photo the getter returns 1f; otherwise it returns the stored value, which
     * starts at 1f.
     */
    private var pageWidth = 1f
            get() = when(count) {
                1 -> 1f - 0f
                else -> field
            }

    fun addPhotos(photos: Collection<Photo>) {
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    fun clearPhotos() {
        photos.clear()
        notifyDataSetChanged()
    }

    fun setPhotoStyle(photoStyle: ScalePolicy) {
        this.photoStyle = photoStyle
        notifyDataSetChanged()
    }

    fun setQuality(quality: Bitmap.Config) {
        this.quality = quality
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount() = photos.size

    /**
     * POSITION_NONE is returned, so the pager rebuilds every page after a data set change.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getPageWidth(position: Int): Float {
        return when(position) {
            // The first and last pages add 0f, so they get the same width as the middle pages.
            0, count - 1 -> pageWidth + 0f
            else -> pageWidth
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photo: Photo = photos[position]
        // Only an elevation above 0.5 uses the card layout and applies the elevation; the default
        // 0f takes the flat layout.
        val itemView: View = if (elevation > 0.5F) {

            LayoutInflater.from(container.context).inflate(
                    R.layout.item_simple_photo_elevation,
                    container, false
            ).also { view ->
                (view as CardView).cardElevation = elevation
            }
        }
        else {
            LayoutInflater.from(container.context).inflate(
                    R.layout.item_simple_photo_noelevation,
                    container, false
            )
        }
        // This position tag is what isViewFromObject compares, so it must be set before the view
        // is returned.
        itemView.tag = position
        // The photo and position are captured when the page is built; because pages are rebuilt
        // after every data set change, the captured values stay current.
        itemView.setOnClickListener {
            val url = photo.url()
            photoListeners.forEach { it.onTextSubmitted(url, position) }
        }
        val feedback = itemView.findViewById<View>(R.id.item_selection)
        if (showFeedback) {
            feedback.visibility = View.VISIBLE
        }
        else feedback.visibility = View.GONE

        count
        // Horizontal padding is cleared and vertical padding kept, so the photo fills the page
        // width.
        itemView.setPadding(0, itemView.paddingTop, 0, itemView.paddingBottom)
        val photoView = itemView.findViewById<TalrerelImageView>(R.id.item_simple_photo_photo)
        // Options come from the shared map for the current photoStyle. Quality RGB_565 decodes
        // with PREFER_RGB_565, and any other Bitmap.Config falls back to PREFER_ARGB_8888.
        photoView.set(
            com.bumptech.glide.Glide.with(container.context)
                .load(DocumentFiles.localPath(photo.asDocument()))
                .apply(
                    GLIDE_OPTIONS[photoStyle]!!
                        .format(if (quality === Bitmap.Config.RGB_565) com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565 else com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                )
        )

        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Both the page view and the object must carry an Int tag, set in instantiateItem; a view
        // without one throws here.
        val id: Int = (`object` as View).tag as Int
        val viewID: Int = view.tag as Int
        return id == viewID
    }

    companion object {
        /**
         * Built once, with one entry per ScalePolicy value, so the non-null lookup in
         * instantiateItem holds for every style.
         */
        private val GLIDE_OPTIONS = HashMap<ScalePolicy, com.bumptech.glide.request.RequestOptions>().apply {
            ScalePolicy.values().forEach {
                put(it, getRequestOptions(it).placeholder(R.drawable.placeholder_no_photo).sizeMultiplier(ResourceHelper.memoryScale))
            }
        }
    }
}
