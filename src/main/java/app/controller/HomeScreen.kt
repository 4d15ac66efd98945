package app.controller

import app.showcase.PhotoPointSelector
import app.listener.ShortcutListener
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import java.io.Serializable

/**
 * Home screen that also selects photo points and takes shortcut events.
 */
interface HomeScreen : PhotoPointSelector, ShortcutListener {
    /**
     * Set home slide screen.
     */
    fun setListener(listener: HomeSlideScreen)

    /**
     * Furniture was selected.
     */
    fun selectFurniture(furniture: Furniture?)

    /**
     * Show Furniture.
     */
    fun showFurniture(furniture: Furniture?)

    /**
     * Show slide elements.
     */
    fun bindSlide(screen: HomeSlideScreen?, slide: HomeSlide?, mode: HomeSlideGridFragment.UpdateMode?)

    /**
     * Set listener.
     */
    fun setSlideListener(listener: HomeSlideScreen?)

    /**
     * Get the home theme.
     */
    val homeTheme: HomeTheme

    /**
     * On back.
     */
    fun onBack()

    /**
     * On hide.
     */
    fun onHide()

    /**
     * The home's item popup was opened; nothing to do by default.
     */
    fun onPopupOpened() {}

    /**
     * Get the current home screen state.
     */
    val state: HomeSlideState?

    /**
     * Initialize.
     */
    fun init()

    /**
     * Stops the screen's running loads.
     */
    fun dispose()

    /**
     * Data binding state of a home slide.
     */
    class SlideBindingState : Serializable {
        /** Data binding key. */
        var key: String? = null

        /** Data binding type. */
        lateinit var bindingType: BindingType

        /** Bound category. */
        var category: Category? = null

        /** Bound catalog. */
        var catalog: Catalog? = null

        /** Bound company. */
        var company: Company? = null

        // Runs reset so the lateinit bindingType is always set before the object is used.
        init {
            reset()
        }

        /**
         * Reset state.
         */
        fun reset() {
            // After reset, key holds an empty string, not null.
            key = ""
            bindingType = BindingType.INVISIBLE
            category = null
            catalog = null
            company = null
        }

        /**
         * Copy settings from [origin]
         */
        fun copyFrom(origin: SlideBindingState) {
            // Calling reset first makes the copy overwrite every field. Bound objects are shared
            // with origin, not copied.
            reset()
            key = origin.key
            bindingType = origin.bindingType
            category = origin.category
            catalog = origin.catalog
            company = origin.company
        }
    }

    /**
     * State of the data bound to a home slide.
     *
     * @property currentSlide Current selected slide.
     */
    class HomeSlideState : Serializable {
        /** Current selected slide. */
        var currentSlide: HomeSlide? = null

        /** Primary state of the binding. */
        val bindingState: SlideBindingState = SlideBindingState()

        /** Secondary state of the binding. */
        val secondaryBindingState: SlideBindingState = SlideBindingState()

        /** Home slides. */
        var slides: MutableList<HomeSlide> = mutableListOf()
    }

    /** Type of the data bound to a slide. */
    enum class BindingType { BOUND_CATEGORY, CATALOGS, INVISIBLE, MAIN_CATEGORIES, SLIDES, SPRINGBOARD }

    /** Available Home Themes. */
    enum class HomeTheme {
        /**
         * Themes available for the home screen.
         */
        CLASSIC, BOBOCHIC, HIGHPOINT, LES_JARDINS, LUIS_SILVA, MAISONS_DU_MONDE,
        MECAZZA, POLDEM_NOEME, ROCHE_BOBOIS, STRESSLESS
    }
}
