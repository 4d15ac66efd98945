/*
 * Builds one page of the home slides: a full-size photo with a group of tappable shortcuts laid
 * over it, all taken from a cached HomePage record. newInstance stores the page id in the
 * arguments, the lazy homePage reads it back from the homepage cache, and onCreateView builds the
 * view from that record. onAttach must run before onCreateView, because it fetches the
 * HomeController whose homeTheme picks both the container layout and the item layout of each
 * shortcut. The controller is also published as shortcutListener for the click handlers, and
 * onDetach clears both references again.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.home.buttons.PhotoLoadListener
import app.configurator3.getRequestOptions as glideOptions
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.catalog.actions.ResourceHelper
import app.showcase.BaseContent
import app.cart.controller.HomeController
import app.listener.ShortcutListener
import app.controller.HomeScreen
import app.controller.NavigationScreen
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.core.common.data.database.AppDatabaseHolder
import app.cache.tables2.HomePageCache
import app.cache.database.DatabaseCache
import app.documents.files.DocumentFiles
import app.common.ScalePolicy as PhotoStyle
import com.talrerel.osmose.core.model.objects.server.HomePage
import unnamed.HomepageShortcutClickListener

class SlideHomepageFragment : BaseFragment<SlideHomepageFragment.ViewHolder>() {
    /**
     * Set in onAttach from the controller's HOME tab and cleared in onDetach; onCreateView skips
     * the whole photo and shortcut setup when it is null.
     */
    var homeController: HomeController? = null

    /** Where the shortcut clicks go (the home controller, while attached); read by HomepageShortcutClickListener. */
    var shortcutListener: ShortcutListener? = null

    /**
     * Loaded on first access from the homepage cache using the id in the arguments; it is null
     * if no page matches that id, and arguments must be set or requireArguments() throws.
     */
    private val homePage: HomePage? by lazy {
        // The !! throws if the database holder has no instance, and the cast throws if the
        // HOMEPAGES cache is not a HomePageCache; only the first page returned for the id is kept.
        val cache = AppDatabaseHolder.instance!!.preferences.getCache(DatabaseCache.CacheType.HOMEPAGES)
        val args = requireArguments()
        (cache as HomePageCache).loadPages(args.getLong("HOMEPAGE_KEY")).firstOrNull()
    }


    /**
     * Called by the base fragment's setupViewHolder to wrap the inflated root; the holder's fields
     * are bound in its onCreate2.
     */
    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    /**
     * super.onAttach runs first so that the base fragment's controller is available for the tab
     * lookup.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast to HomeController throws if the HOME tab holds some other type.
        homeController = controller!!.getTab(NavigationScreen.ScreenPlacement.HOME) as HomeController
        if (homeController == null) {
            throw ClassCastException("${requireActivity().localClassName} must implement HomeController")
        }
        // The controller is initialised before it is handed out as the shortcut listener, so
        // clicks never reach an uninitialised controller.
        homeController?.init()
        shortcutListener = homeController
    }

    /**
     * Both references are dropped before super.onDetach so that no click listener can reach the
     * controller after the fragment has left the activity.
     */
    override fun onDetach() {
        homeController = null
        shortcutListener = null
        super.onDetach()
    }

    /**
     * Inflates the layout, then inside withView loads the main photo, positions and shapes the
     * shortcut container for the theme, and inflates one child view per shortcut. The view is
     * returned in every case, including when the page or the controller is missing and the early
     * returns leave it empty.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_homepage, container, false)
        setupViewHolder(view, savedInstanceState)
        withView {
            photo.useApplicationContext = true
            val photoObject = homePage
            val controller = homeController
            // A missing page or a detached controller leaves a blank photo and no shortcuts,
            // because the shortcut layout depends on both.
            if (photoObject == null || controller == null) {
                photo.setImageBitmap(null)
                return@withView
            }
            val homePagePhoto = photoObject.photo()
            // The photo is shown only when it has a URL. The URL itself is only tested for
            // presence, because the image is loaded from the local path that DocumentFiles derives
            // from the document.
            if (homePagePhoto == null ||
                homePagePhoto.url() == null
            ) {
                photo.setImageBitmap(null)
                return@withView
            }
            val context = context
            photo.setBackgroundResource(R.color.background)
            // thumbnail(0.1f) has Glide show a copy at 10% of the size first.
            // HOMEPAGE_PHOTO_OPTIONS then loads the full image at 75% of the target size,
            // center-cropped, with an error drawable.
            photo.set(
                Glide.with(context)
                    .load(DocumentFiles.localPath(homePagePhoto.asDocument()))
                    .apply(HOMEPAGE_PHOTO_OPTIONS)
                    .thumbnail(0.1f)
                    .listener(PhotoLoadListener(this))
            )
            photo.setOnClickListener(PhotoClickListener(this@SlideHomepageFragment))

            // Pinning start and end to the vertical guide, and top and bottom to the horizontal
            // guide, centres the container on the point where the two guides cross. The else
            // branch below can later swap the vertical pinning.
            val guidesParams = shortcutContainer.layoutParams as ConstraintLayout.LayoutParams
            guidesParams.startToStart = shortcutsVerticalGuide.id
            guidesParams.endToEnd = shortcutsVerticalGuide.id
            guidesParams.topToTop = shortcutsHorizontalGuide.id
            guidesParams.bottomToBottom = shortcutsHorizontalGuide.id

            // These vals are declared without values; Kotlin requires every branch of the when to
            // assign each of them exactly once, so a new theme branch will not compile until it
            // sets all eight.
            val guidePercentX: Float
            val guidePercentY: Float
            val shortcutContainerPaddingTopPx: Int
            val shortcutContainerPaddingBottomPx: Int
            val shortcutContainerOrientation: Int
            val shortcutContainerWidth: Int
            val shortcutContainerHeight: Int
            val shortcutContainerWeightSum: Int
            // The layout variant is chosen by the controller's home theme
            when (controller.homeTheme) {
                // The horizontal guide sits at 38% of the height, so the row of shortcuts is
                // centred above the middle of the photo.
                HomeScreen.HomeTheme.BOBOCHIC -> {
                    guidePercentX = 0.5f
                    guidePercentY = 0.38f
                    shortcutContainerPaddingTopPx = 0
                    shortcutContainerPaddingBottomPx = 0
                    shortcutContainerOrientation = LinearLayout.HORIZONTAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    // LinearLayout treats a negative weightSum as "not set" and adds up the
                    // children's weights instead.
                    shortcutContainerWeightSum = -1
                }

                // These three themes share the centred horizontal container; they differ only in
                // how each item is sized in the second switch.
                HomeScreen.HomeTheme.HIGHPOINT, HomeScreen.HomeTheme.MECAZZA, HomeScreen.HomeTheme.POLDEM_NOEME -> {
                    guidePercentX = 0.5f
                    guidePercentY = 0.5f
                    shortcutContainerPaddingTopPx = 0
                    shortcutContainerPaddingBottomPx = 0
                    shortcutContainerOrientation = LinearLayout.HORIZONTAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerWeightSum = -1
                }

                HomeScreen.HomeTheme.LES_JARDINS -> {
                    guidePercentX = 0.5f
                    // In portrait the row moves up to 42% of the height; in landscape it stays
                    // centred.
                    guidePercentY = if (isLandscape) 0.5f else 0.42f
                    shortcutContainerPaddingTopPx = 0
                    shortcutContainerPaddingBottomPx = 0
                    shortcutContainerOrientation = LinearLayout.HORIZONTAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerWeightSum = -1
                }

                HomeScreen.HomeTheme.LUIS_SILVA -> {
                    guidePercentX = 0.5f
                    guidePercentY = 0.5f
                    shortcutContainerPaddingTopPx = 0
                    shortcutContainerPaddingBottomPx = 0
                    // The container fills the parent and splits it by weight: two items across in
                    // landscape, three stacked in portrait. This matches the 0-sized items in the
                    // LUIS_SILVA branch below.
                    shortcutContainerOrientation =
                        if (isLandscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutContainerWeightSum = if (isLandscape) 2 else 3
                }

                HomeScreen.HomeTheme.MAISONS_DU_MONDE -> {
                    guidePercentX = 0.5f
                    guidePercentY = 0.5f
                    // The 80 dip are converted to pixels for the current display; the container
                    // then stacks its items vertically under that top padding.
                    shortcutContainerPaddingTopPx =
                        ResourceHelper.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, 80).toInt()
                    shortcutContainerPaddingBottomPx = 0
                    shortcutContainerOrientation = LinearLayout.VERTICAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerWeightSum = -1
                }

                HomeScreen.HomeTheme.ROCHE_BOBOIS -> {
                    guidePercentX = 0.5f
                    // The guide at 57% places the row of shortcuts below the middle of the photo.
                    guidePercentY = 0.57f
                    shortcutContainerPaddingTopPx = 0
                    shortcutContainerPaddingBottomPx = 0
                    shortcutContainerOrientation = LinearLayout.HORIZONTAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    shortcutContainerWeightSum = -1
                }

                HomeScreen.HomeTheme.STRESSLESS -> {
                    guidePercentX = 0.5f
                    guidePercentY = 0.6f
                    shortcutContainerPaddingTopPx = 0
                    shortcutContainerPaddingBottomPx = 0
                    shortcutContainerOrientation = LinearLayout.HORIZONTAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                    // The weight sum equals the number of shortcuts, so with 4 shortcuts each
                    // 0-width item gets a quarter of the width; with no shortcuts the sum is 0.
                    shortcutContainerWeightSum = photoObject.shortcuts.size
                }

                else -> {
                    // For any other theme the padding depends on orientation: 40 dip top and
                    // bottom in portrait, 0 top and 60 bottom in landscape. Items are split by a
                    // weight sum of 3.
                    guidePercentX = 0.5f
                    guidePercentY = 0.5f
                    shortcutContainerPaddingTopPx =
                        ResourceHelper.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, if (isLandscape) 0 else 40).toInt()
                    shortcutContainerPaddingBottomPx =
                        ResourceHelper.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, if (isLandscape) 60 else 40).toInt()
                    shortcutContainerOrientation =
                        if (isLandscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                    shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutContainerHeight =
                        if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT
                        else ViewGroup.LayoutParams.MATCH_PARENT
                    shortcutContainerWeightSum = 3
                    // The top is freed from the horizontal guide and the bottom is pinned to the
                    // parent (0 is ConstraintLayout's PARENT_ID). The container therefore sits
                    // against the bottom edge instead of being centred on the guide.
                    guidesParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                    guidesParams.bottomToBottom = 0
                }
            }

            // guidePercent is a fraction of the parent's size: 0.5 puts the vertical guide at half
            // the width, and 0.38 puts the horizontal guide at 38% of the height.
            val shortcutsVerticalGuideParams = shortcutsVerticalGuide.layoutParams as ConstraintLayout.LayoutParams
            shortcutsVerticalGuideParams.guidePercent = guidePercentX
            val shortcutsHorizontalGuideParams = shortcutsHorizontalGuide.layoutParams as ConstraintLayout.LayoutParams
            shortcutsHorizontalGuideParams.guidePercent = guidePercentY

            // These settings change the container before the view is returned and laid out for the
            // first time, so the first layout pass already uses them.
            shortcutContainer.orientation = shortcutContainerOrientation
            shortcutContainer.setPadding(0, shortcutContainerPaddingTopPx, 0, shortcutContainerPaddingBottomPx)
            shortcutContainer.layoutParams.width = shortcutContainerWidth
            shortcutContainer.layoutParams.height = shortcutContainerHeight
            shortcutContainer.weightSum = shortcutContainerWeightSum.toFloat()

            // Children are added in the order of photoObject.shortcuts, and the index is used only
            // to pick the first shortcut out for MAISONS_DU_MONDE.
            for ((shortcutIndex, shortcut) in photoObject.shortcuts.withIndex()) {
                val shortcutContainerContext = shortcutContainer.context

                val itemResource: Int
                val itemWidth: Int
                val itemHeight: Int
                val imageHeight: Int?
                val isBaseline: Boolean
                // This switch must stay in step with the one above: items sized 0 rely on the
                // weighted container set up for the same theme, and would collapse to nothing
                // under a branch that does not use weights.
                when (controller.homeTheme) {
                    // The width is converted from dip (400 on tablets, 280 otherwise) and the
                    // height is half of it in integer pixels. For example, 561 px wide gives 280
                    // px high.
                    HomeScreen.HomeTheme.BOBOCHIC -> {
                        itemResource = R.layout.item_homepage_shortcut_image_only
                        itemWidth =
                            ResourceHelper.toPixels(
                                shortcutContainerContext,
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (this@SlideHomepageFragment.isTablet) 400 else 280
                            ).toInt()
                        itemHeight = itemWidth / 2
                        imageHeight = null
                        isBaseline = false
                    }

                    // Here the height is the converted value and the width is twice it, giving the
                    // same 2:1 shape as BOBOCHIC, but with the height fixed.
                    HomeScreen.HomeTheme.HIGHPOINT -> {
                        itemResource = R.layout.item_homepage_shortcut_image_only
                        itemHeight =
                            ResourceHelper.toPixels(
                                shortcutContainerContext,
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (this@SlideHomepageFragment.isTablet) 160 else 140
                            ).toInt()
                        itemWidth = itemHeight * 2
                        imageHeight = null
                        isBaseline = false
                    }

                    // This theme uses its own item layout and lets it size itself.
                    HomeScreen.HomeTheme.LES_JARDINS -> {
                        itemResource = R.layout.item_homepage_shortcut_lesjardins
                        itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        imageHeight = null
                        isBaseline = false
                    }

                    HomeScreen.HomeTheme.LUIS_SILVA -> {
                        // Only this theme sets imageHeight, which later overrides the height of
                        // the item's photo: 220 dip in landscape and 150 dip in portrait.
                        imageHeight =
                            ResourceHelper.toPixels(
                                shortcutContainerContext,
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (this@SlideHomepageFragment.isLandscape) 220 else 150
                            ).toInt()
                        if (this@SlideHomepageFragment.isLandscape) {
                            itemResource = R.layout.item_homepage_shortcut_luissilva
                            // A width of 0 in the horizontal container means the item's width
                            // comes from its share of the weight sum of 2.
                            itemWidth = 0
                            itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            itemResource = R.layout.item_homepage_shortcut_luissilva
                            itemWidth =
                                ResourceHelper.toPixels(
                                    shortcutContainerContext,
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    280
                                ).toInt()
                            // In portrait the container is vertical, so the height is the
                            // dimension left to the weight sum of 3, while the width is fixed at
                            // 280 dip.
                            itemHeight = 0
                        }
                        isBaseline = false
                    }

                    HomeScreen.HomeTheme.MAISONS_DU_MONDE -> {
                        // The first shortcut gets the big layout and every later one gets the
                        // small layout. Only the small ones have their titles underlined through
                        // isBaseline.
                        itemResource = if (shortcutIndex == 0)
                            R.layout.item_homepage_shortcut_maisonsdumonde_big
                        else
                            R.layout.item_homepage_shortcut_maisonsdumonde_small
                        itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        imageHeight = null
                        isBaseline = shortcutIndex != 0
                    }

                    // The items are square, using 220 dip on tablets and 180 otherwise, converted
                    // to pixels.
                    HomeScreen.HomeTheme.MECAZZA -> {
                        itemResource = R.layout.item_homepage_shortcut_image_only
                        itemWidth =
                            ResourceHelper.toPixels(
                                shortcutContainerContext,
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (this@SlideHomepageFragment.isTablet) 220 else 180
                            ).toInt()
                        itemHeight = itemWidth
                        imageHeight = null
                        isBaseline = false
                    }

                    // The items are square, using 180 dip on tablets and 140 otherwise.
                    // ROCHE_BOBOIS below uses the same sizes.
                    HomeScreen.HomeTheme.POLDEM_NOEME -> {
                        itemResource = R.layout.item_homepage_shortcut_image_only
                        itemWidth =
                            ResourceHelper.toPixels(
                                shortcutContainerContext,
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (this@SlideHomepageFragment.isTablet) 180 else 140
                            ).toInt()
                        itemHeight = itemWidth
                        imageHeight = null
                        isBaseline = false
                    }

                    HomeScreen.HomeTheme.ROCHE_BOBOIS -> {
                        itemResource = R.layout.item_homepage_shortcut_image_only
                        itemWidth =
                            ResourceHelper.toPixels(
                                shortcutContainerContext,
                                TypedValue.COMPLEX_UNIT_DIP,
                                if (this@SlideHomepageFragment.isTablet) 180 else 140
                            ).toInt()
                        itemHeight = itemWidth
                        imageHeight = null
                        isBaseline = false
                    }

                    HomeScreen.HomeTheme.STRESSLESS -> {
                        itemResource = R.layout.item_homepage_shortcut_stressless
                        // A width of 0 lets each item take an equal share of the container, whose
                        // weight sum was set to the number of shortcuts.
                        itemWidth = 0
                        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                        imageHeight = null
                        isBaseline = false
                    }

                    else -> {
                        itemResource = R.layout.item_homepage_shortcut
                        // Whichever side lies along the container's orientation is 0: the width in
                        // horizontal landscape and the height in vertical portrait. The weight sum
                        // of 3 then shares out that side.
                        itemWidth = if (this@SlideHomepageFragment.isLandscape) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
                        itemHeight = if (this@SlideHomepageFragment.isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                        imageHeight = null
                        isBaseline = false
                    }
                }

                // Passing the container as the parent with attachToRoot false gives the item
                // LinearLayout layout params without adding it yet. That is why layoutParams is
                // not null on the next lines.
                val shortcutView = inflater.inflate(itemResource, shortcutContainer, false)
                shortcutView.layoutParams.height = itemHeight
                shortcutView.layoutParams.width = itemWidth
                val imageView =
                    shortcutView.findViewById<TalrerelImageView>(R.id.item_homepage_shortcut_photo)
                val titleView = shortcutView.findViewById<TextView>(R.id.item_homepage_shortcut_title)
                val descriptionView =
                    shortcutView.findViewById<TextView>(R.id.item_homepage_shortcut_subtitle)
                val layout = shortcutView.findViewById<View>(R.id.item_homepage_shortcut_layout)
                // Item layouts may lack the inner layout view. The click listener then goes on the
                // item root, and the first argument is 1 instead of 0.
                if (layout != null) {
                    // A boolean resource decides whether the inner layout keeps the background
                    // drawable from its layout file.
                    if (!shortcutContainerContext.resources.getBoolean(R.bool.enable_home_shortcut_background)) {
                        layout.background = null
                    }
                    layout.setOnClickListener(HomepageShortcutClickListener(0, this@SlideHomepageFragment, shortcut))
                } else {
                    shortcutView.setOnClickListener(HomepageShortcutClickListener(1, this@SlideHomepageFragment, shortcut))
                }
                // Each item layout may or may not hold a photo, title or subtitle view, so each
                // part is filled only when found.
                imageView?.let {
                    if (imageHeight != null) {
                        imageView.layoutParams.height = imageHeight
                    }
                    val photo = shortcut.photo()
                    if (photo != null && photo.url() != null) {
                        // The style lookup cannot miss for a non-null style, because the
                        // companion's init puts an entry in the map for every PhotoStyle value.
                        imageView.set(
                            Glide.with(this@SlideHomepageFragment)
                                .load(DocumentFiles.localPath(photo.asDocument()))
                                .apply(GLIDE_OPTIONS[shortcut.photoStyle]!!)
                        )
                    } else {
                        // Without a usable photo the image is cleared and the image view falls
                        // back to the background colour.
                        imageView.setBackgroundColor(
                            ResourceHelper.getColorCompat(shortcutContainerContext, R.color.background)
                        )
                        imageView.setImageBitmap(null)
                    }
                }
                titleView?.let {
                    // An empty title hides the view entirely, so it takes up no space in the item.
                    val title = StringBuilder(shortcut.title)
                    if (title.isEmpty()) {
                        titleView.visibility = View.GONE
                    } else {
                        if (isBaseline) {
                            // The tags are inserted as raw text into the title; the string is
                            // then parsed as HTML so the title is shown underlined.
                            title.insert(0, "<u>").append("</u>")
                        }
                        titleView.text = if (isBaseline) Html.fromHtml(title.toString()) else title.toString()
                    }
                }
                // An empty subtitle is hidden in the same way; otherwise the text is set as given.
                descriptionView?.run {
                    val description = shortcut.subtitle
                    if (description.isEmpty()) {
                        visibility = View.GONE
                    } else {
                        text = description
                    }
                }
                // The item is added only after its size, listeners and content are set, so it
                // takes part in the container's first layout pass.
                shortcutContainer.addView(shortcutView)
            }
        }
        return view
    }

    /**
     * Holds the four views that onCreateView reads. Being lateinit, they throw
     * UninitializedPropertyAccessException if read before onCreate2 has bound them.
     */
    class ViewHolder(root: View) : BaseContent(root) {
        lateinit var photo: TalrerelImageView
        lateinit var shortcutContainer: LinearLayout
        lateinit var shortcutsHorizontalGuide: Guideline
        lateinit var shortcutsVerticalGuide: Guideline
        override fun onCreate2(state: Bundle?) {
            photo = findView<TalrerelImageView>(R.id.fragment_homepage_photo)
            shortcutContainer = findView<LinearLayout>(R.id.fragment_homepage_shortcuts)
            shortcutsHorizontalGuide =
                findView<Guideline>(R.id.fragment_homepage_shortcuts_horizontal_guide)
            shortcutsVerticalGuide =
                findView<Guideline>(R.id.fragment_homepage_shortcuts_vertical_guide)
        }
    }

    /**
     * The homepage id travels in the arguments bundle under HOMEPAGE_KEY. This lets the system
     * rebuild the fragment with the same page, which the lazy homePage then reads.
     */
    companion object {
        /** A page of the home slides pager for the homepage of [homepageId] (read back by [homePage]). */
        fun newInstance(homepageId: Long): SlideHomepageFragment {
            val args = Bundle()
            args.putLong("HOMEPAGE_KEY", homepageId)
            val fragment = SlideHomepageFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The options are built once per process and shared by all pages. sizeMultiplier(0.75f)
         * has Glide decode the main photo at three quarters of the view's size.
         */
        private val HOMEPAGE_PHOTO_OPTIONS: RequestOptions = glideOptions(PhotoStyle.CENTER_CROP)
            .sizeMultiplier(0.75f)
            .error(R.drawable.placeholder_photo_error) as RequestOptions

        /**
         * Built once when the class loads, with one entry per PhotoStyle value. Each entry is
         * scaled by ResourceHelper.memoryScale.
         */
        private val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> = HashMap()

        init {
            PhotoStyle.values().forEach { photoStyle ->
                GLIDE_OPTIONS[photoStyle] = glideOptions(photoStyle)
                    .sizeMultiplier(ResourceHelper.memoryScale) as RequestOptions
            }
        }
    }
}
