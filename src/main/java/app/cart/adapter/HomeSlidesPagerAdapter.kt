/*
 * Gives a fragment pager one fragment per HomeSlide, and the slide's type decides which fragment
 * class is used. updateSlides reconciles the slide list in place and keeps it sorted. Fragments
 * are cached under an id built from slide id and type. getItemPosition evicts the cached fragments
 * whose slide is gone so that the pager rebuilds those pages. pageWidth can narrow pages, but
 * HomePage slides keep the full width.
 */
package app.cart.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.osmose.android.activities.fragments.home.SlideTrendFragment
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomeSlide

/**
 * Pager adapter showing one fragment per [HomeSlide].
 */
class HomeSlidesPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Kept in the natural order of HomeSlide, which sort() needs to be Comparable.
     */
    val slides: MutableList<HomeSlide> = mutableListOf()

    /**
     * Stale slides are removed from the end backwards so the indexes still to be visited stay
     * valid. New slides are then appended if missing, and the list is sorted. For example, [A,B,C]
     * updated with [B,D] becomes [B], then [B,D], then sorted.
     */
    fun updateSlides(slides: List<HomeSlide>) {
        this.slides.apply {
            (size - 1 downTo 0)
                    .filter { slides.indexOf(this[it]) < 0 }
                    .forEach { removeAt(it) }

            slides.forEach { if (indexOf(it) < 0) add(it) }

            sort()
        }
        // This makes the pager call getItemPosition again for each fragment it holds.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = slides.size

    /**
     * The map is keyed by Long item ids, so the lint hint that suggests SparseArray is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    val fragmentCache: MutableMap<Long, Fragment> = mutableMapOf()

    /**
     * A fragment cached under the position's id is reused. The id is slide id × the number of
     * HomeSlideType values + the type's ordinal; with 3 types, slide 5 of ordinal 1 gets id 16.
     * Types other than HOMEPAGE and TREND throw.
     */
    override fun getItem(position: Int): Fragment {
        val id = getItemId(position)
        fragmentCache[id]?.let { return it }

        return slides[position].let {
            when (it.type) {
                HomeSlideType.HOMEPAGE -> SlideHomepageFragment.newInstance(it.id())
                HomeSlideType.TREND -> SlideTrendFragment.newInstance(it.id())
                else -> throw IllegalArgumentException("Unknow home slide type !")
            }
        }.also { fragmentCache[id] = it }
    }

    /**
     * Built from the slide's id and type.
     */
    override fun getItemId(position: Int): Long =
            slides[position].id() * HomeSlideType.values().size + slides[position].type.ordinal

    /**
     * Force the recreation of the in-cache fragment instances
     * if their underlying data was removed.
     */
    override fun getItemPosition(`object`: Any): Int =
            (`object` as Fragment).let { fragment ->
                (0 until count)
                        .find { getItem(it) == fragment }
                        ?: run {
                            // The scan above calls getItem, which can create and cache fragments
                            // for every position. A fragment that matches no position is removed
                            // from the cache, so a later slide with the same id gets a new
                            // instance.
                            fragmentCache.entries
                                    .find { it.value == fragment }
                                    ?.let { fragmentCache.remove(it.key) }
                            // POSITION_NONE tells the pager to destroy that page.
                            POSITION_NONE
                        }
            }

    /**
     * Every page takes [pageWidth], except [HomePage] slides which take the full width
     * when [pageWidth] is not 1.
     */
    override fun getPageWidth(position: Int): Float =
        if (1f.compareTo(pageWidth) == 0) pageWidth else
            if (slides[position] !is HomePage) pageWidth else 1f

    /**
     * The default of 1 means full width for every page. A value of 0.8 would make trend slides 0.8
     * wide while HomePage slides stay at 1.
     */
    var pageWidth: Float = 1f
}
