/*
 * Shows one trend as an interactive photo page in the home slides, with the trend's points of
 * interest drawn as markers. The trend is read lazily from the trends cache by the id stored in
 * the arguments, first when onCreate builds the point adapter. onAttach fetches the home
 * controller before any view exists. onCreateView then makes the photo view and the controller
 * listeners of each other. onDestroyView unregisters the photo view before onDetach drops the
 * controller.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.controller.NavigationScreen as BaseController
import app.cart.controller.HomeController
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.ui.common.FragmentViewHolder
import com.talrerel.osmose.android.util.views.InteractiveImageView
import app.core.common.data.database.AppDatabaseHolder as DatabaseManager
import app.cache.tables2.TrendCache
import app.cache.database.DatabaseCache.CacheType
import com.talrerel.osmose.core.model.objects.server.Trend

class SlideTrendFragment : BaseFragment<SlideTrendFragment.TrendHolder>() {
    /**
     * Only the first row for the id is read. An empty cursor yields null and the trailing !!
     * throws, so the id must name a cached trend. The cursor is closed by use either way.
     */
    private val trend: Trend by lazy {
        val cache = DatabaseManager.instance!!.preferences.getCache(CacheType.TRENDS) as TrendCache
        cache.queryTrendCursor(requireArguments().getLong("TREND_ID_KEY"))
            .use { cursor -> if (cursor.moveToNext()) cache.readTrend(cursor) else null }!!
    }
    private var homeController: HomeController? = null
    private var adapter: InteractiveImageView.PointAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeController = controller!!.getTab(BaseController.ScreenPlacement.HOME) as HomeController
        if (homeController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
        // init runs on every attach, before the adapter and the view are created.
        homeController!!.init()
    }

    override fun createViewHolder(root: View) = TrendHolder(root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = InteractiveImageView.PointAdapter()
        // Points are keyed by id, so two points with the same id leave only the later one.
        for (poi in trend.pois) adapter!!.points[poi.id] = poi
        // The adapter is notified once, after the whole map is filled, rather than once per point.
        adapter!!.notifyChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflateView(inflater, container, savedInstanceState, R.layout.fragment_interactivephoto)
        withView {
            photoView.setPhoto(trend.photo()!!)
            photoView.setAdapter(adapter!!)
            // The controller receives the photo view's events, and further down the photo view is
            // registered with the controller. onDestroyView removes only the second of these two
            // links.
            photoView.listeners.add(homeController!!)

            val context = this.context
            val normalIcon = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
            val pressedIcon = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
            val activatedIcon = AppCompatResources.getDrawable(context, R.drawable.ic_action_add)
            val drawables = photoView.drawables
            // Marker icons for the normal, pressed and activated states
            drawables[0] = normalIcon
            drawables[1] = pressedIcon
            drawables[2] = activatedIcon
            photoView.updateMarkers()
            homeController!!.addListener(photoView)
        }
        return v
    }

    override fun onDestroyView() {
        withView {
            // The controller is still set here because onDestroyView runs before onDetach clears
            // it.
            if (homeController != null) {
                homeController!!.removeListener(photoView)
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        homeController = null
        super.onDetach()
    }

    class TrendHolder(root: View) : FragmentViewHolder(root) {
        /**
         * The root view itself is cast, so the inflated layout's root must be an
         * InteractiveImageView.
         */
        val photoView: InteractiveImageView by lazy(PhotoViewLookup(root))
    }

    companion object {
        /** A page of the home slides pager for the trend of [trendId] (read back by [trend]). */
        fun newInstance(trendId: Long): SlideTrendFragment {
            val args = Bundle()
            args.putLong("TREND_ID_KEY", trendId)
            val fragment = SlideTrendFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
