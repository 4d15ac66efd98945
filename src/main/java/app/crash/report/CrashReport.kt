/*
 * Builds crash reports and formats app state into log lines. Each CrashReport wraps an ErrorReport
 * that the fluent setters change. sendOrPostponeIfNoNetwork then calls ErrorReport.report(), which
 * forwards the throwable to AppController.appImplementation. The ReportFormatter companion appends
 * human-readable lines to a caller-supplied MutableList<String>. Its calls nest as logState, then
 * logProjects, then logConfigurations, then logAccessories and logShades; logParts first sorts raw
 * parts into maps for those last two. The small log classes here and in sibling files are
 * functions over that same list, so they can be wrapped (for example by ExtraHeaderLog) and
 * combined.
 */
package app.crash.report

import app.configurator.ConfigurationSession
import app.configurator3.addHeader
import app.controller2.AppController
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Shade

/**
 * Formatted crash report allowing to quickly format an intended report
 */
class CrashReport(type: ReportType, throwable: Throwable?) {
    /** Generated report */
    val report: ErrorReport = ErrorReport(type, throwable)

    /**
     * A null message leaves report.message at its default of null, so callers can pass an optional
     * context string without checking it.
     */
    constructor(type: ReportType, throwable: Throwable?, message: String?) : this(type, throwable) {
        message?.let { report.message = it }
    }

    /** Log only but don't report */
    fun withoutReporting(): CrashReport = apply {
        // This only clears reportEnabled. report() still prints the stack trace locally as long as
        // printStack stays true.
        report.reportEnabled = false
    }

    /** Add a message to the log */
    fun withMessage(message: String): CrashReport = apply {
        report.message = message
    }

    /** Sends the report now; the app's error reporting (Crashlytics) keeps it until the network is back. */
    fun sendOrPostponeIfNoNetwork() = report.report()

    /**
     * The category lines are built behind an "EXTRA LOGS FOR CRASH" banner and handed to the app
     * as tags. A null category still yields the banner lines, because ExtraHeaderLog writes the
     * banner before calling its delegate. Any Throwable from formatting or tagging is swallowed,
     * so logging never breaks the caller, and this report is returned either way.
     */
    fun logCategory(category: Category?): CrashReport = apply {
        try {
            val extraTags = mutableListOf<String>()
            ExtraHeaderLog(CategoryLog(category)).invoke(extraTags)
            AppController.appImplementation.setTags(extraTags)
        } catch (ignored: Throwable) {
        }
    }

    /** Log furnitures list */
    fun logFurnitures(furnitures: List<FurniturePart>?): CrashReport = apply {
        // Works like logCategory, but the tag lines come from logParts. Only parts whose exact
        // class is Accessory or Shade appear under the banner.
        try {
            val extraTags = mutableListOf<String>()
            ExtraHeaderLog(FurnitureListLog(furnitures)).invoke(extraTags)
            AppController.appImplementation.setTags(extraTags)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * The companion is named ReportFormatter, which lets the sibling log classes call these
     * functions as CrashReport.ReportFormatter.
     */
    companion object ReportFormatter {

        /** Creates a silent report for the given throwable */
        fun silent(throwable: Throwable): CrashReport {
            // Silent reports have type SILENT. That type only affects ErrorReport.isSilent;
            // report() still sends and prints according to its flags.
            return CrashReport(ReportType.SILENT, throwable)
        }

        /** Creates a displayed report for the given throwable */
        fun of(throwable: Throwable): CrashReport = CrashReport(ReportType.DISPLAYED, throwable)

        /** Log current project */
        fun logProjects(log: MutableList<String>, project: Project?, isPendingState: Boolean) {
            // A null project writes nothing. A non-null project is wrapped in a one-element list,
            // so the block below runs exactly once for it.
            project?.let { root ->
                listOf(root).takeIf { it.isNotEmpty() }?.forEach {
                    it?.let {
                        log.add("")
                        // For example, a project whose id() returns 42 gets the header line
                        // "Projet (ID : 42)".
                        val headerText = "Projet (ID : ${it.id()})"
                        log.add(headerText)
                        val environment = it.environment()
                        val captures = environment.userCaptures()

                        // The emptiness check uses userCaptures() directly. The else branch
                        // fetches all() again and checks that for null or empty too, so only the
                        // "Captures de la pièce" header may appear if all() returns nothing.
                        if (captures.isEmpty()) {
                            log.add("")
                            addHeader(log, "Pas de captures de la pièce")
                        } else {
                            log.add("")
                            addHeader(log, "Captures de la pièce")

                            val capturesCollection = it.environment().userCaptures().all()

                            if (capturesCollection != null && capturesCollection.isNotEmpty()) {
                                // index is pre-incremented, so numbering starts at 1. Null
                                // captures are skipped without using up a number, so [a, null, b]
                                // logs "--- Capture 1 ---" for a and "--- Capture 2 ---" for b.
                                var index = 0

                                for (capture in capturesCollection) {
                                    capture?.let {
                                        val captureHeaderText = "--- Capture ${(++index)} ---"
                                        log.add(captureHeaderText)

                                        val originalPhotoBuilder = StringBuilder()

                                        // In pending state, both the original and the corrected
                                        // photo lines start with the prefix. For example, "Pending
                                        // state : Photo originale : " is followed by the photo
                                        // value, or "Pending state : Pas de photo originale" is
                                        // written when there is none.
                                        if (isPendingState) {
                                            originalPhotoBuilder.append("Pending state : ")
                                        }

                                        val originalPhoto = it.originalPhoto

                                        if (originalPhoto != null) {
                                            originalPhotoBuilder.append("Photo originale : ")
                                            originalPhotoBuilder.append(originalPhoto)
                                        } else {
                                            originalPhotoBuilder.append("Pas de photo originale")
                                        }

                                        log.add(originalPhotoBuilder.toString())

                                        val newPhotoBuilder = StringBuilder()

                                        if (isPendingState) {
                                            newPhotoBuilder.append("Pending state : ")
                                        }

                                        val newPhoto = it.photo

                                        if (newPhoto != null) {
                                            newPhotoBuilder.append("Photo corrigée : ")
                                            newPhotoBuilder.append(newPhoto)
                                        } else {
                                            newPhotoBuilder.append("Pas de photo corrigée")
                                        }

                                        log.add(newPhotoBuilder.toString())
                                    }
                                }
                            }
                        }

                        // The project's basic configurations go through logConfigurations, with
                        // the same pending flag passed down.
                        if (it.basicConfigurations().isEmpty()) {
                            log.add("")
                            addHeader(log, "Pas de configuration")
                        } else {
                            log.add("")
                            addHeader(log, "Configurations")
                            logConfigurations(log, it.basicConfigurations(), isPendingState)
                        }
                    }
                }
            }
        }

        /** Log one or multiple configurations */
        fun logConfigurations(log: MutableList<String>,
                              configurations: Collection<Configuration?>?,
                              isPendingState: Boolean) {
            // A null or empty collection writes nothing, and null entries inside it are skipped.
            // Each remaining configuration gets a header, a furniture line, and then accessory and
            // shade sections.
            if (configurations != null && configurations.isNotEmpty()) {
                configurations.forEach {
                    it?.let {
                        addHeader(log, "Configuration")

                        // In pending state, a standalone "Pending state : " line is written in
                        // addition to the prefix on the furniture line below.
                        if (isPendingState) {
                            log.add("Pending state : ")
                        }

                        log.add("")

                        val furnitureBuilder = StringBuilder()

                        if (isPendingState) {
                            furnitureBuilder.append("Pending state : ")
                        }

                        // furniture() is called again for the name and the id. A furniture named
                        // Door with id 17 gives "Meuble : Door (17)".
                        if (it.furniture() == null) {
                            furnitureBuilder.append("Pas de meuble")
                        } else {
                            furnitureBuilder.append("Meuble : ")
                            furnitureBuilder.append(it.furniture().name())
                            furnitureBuilder.append(" (")
                            furnitureBuilder.append(it.furniture().id())
                            furnitureBuilder.append(")")
                        }

                        log.add(furnitureBuilder.toString())
                        log.add("")
                        // The "ACCESSOIRES" and "COLORIS" labels are always written. The helper
                        // that follows adds nothing more when its map is null or empty.
                        log.add("ACCESSOIRES")
                        logAccessories(log, it.accessories(), isPendingState)
                        log.add("")
                        log.add("COLORIS")
                        logShades(log, it.shades(), isPendingState)
                        log.add("")
                    }
                }
            }
        }

        /** Format and log current state */
        fun logState(log: MutableList<String>, state: ConfigurationSession?, isPendingState: Boolean) {
            state?.let {
                // The session's changeType debug info is logged first, followed by the project
                // dump.
                log.add("Loading state with mode : ${it.changeType.debugInfo}")
                logProjects(log, it.project, isPendingState)
            }
        }

        /** Formats parts into an useful logging list */
        fun logParts(output: MutableList<String>, parts: List<FurniturePart>?, isPendingState: Boolean) {
            // Parts are grouped by relationship() as the key, so two parts with the same
            // relationship keep only the one that comes later in the list. The match uses exact
            // class equality, so subclasses of Accessory or Shade, and all other part types, are
            // ignored. Accessories are always written before shades, but the order within each
            // group follows HashMap iteration, not list order.
            val accessories = HashMap<PartInstance, Accessory>()
            val shades = HashMap<PartInstance, Shade>()

            parts?.forEach {
                if (it.javaClass == Accessory::class.java) {
                    val accessory = it as Accessory
                    accessories.put(accessory.relationship(), accessory)
                } else if (it.javaClass == Shade::class.java) {
                    val shade = it as Shade
                    shades.put(shade.relationship(), shade)
                }
            }

            // Empty maps are not passed on, so a part list with no accessories and no shades
            // writes nothing at all.
            if (accessories.isNotEmpty()) {
                logAccessories(output, accessories, isPendingState)
            }

            if (shades.isNotEmpty()) {
                logShades(output, shades, isPendingState)
            }
        }

        /** Formats accessories into an useful logging list */
        fun logAccessories(output: MutableList<String>,
                           accessories: Map<PartInstance, Accessory>?, isPendingState: Boolean) {
            // Each map entry becomes one line: the accessory's name and id, then where it is
            // attached. For example, a pending accessory named Hinge with id 12 and parent 7 gives
            // "Pending state : Hinge (12) sur …" followed by the location target and "(parent :
            // 7)".
            if (accessories != null && accessories.isNotEmpty()) {
                addHeader(output, "Accessories")

                for ((partInstance, accessory) in accessories) {
                    val mainStringBuilder = StringBuilder()

                    accessory?.let {
                        if (isPendingState) {
                            mainStringBuilder.append("Pending state : ")
                        }

                        mainStringBuilder.append(it.name())
                        mainStringBuilder.append(" (")
                        mainStringBuilder.append(it.id())
                        mainStringBuilder.append(")")
                    }

                    partInstance?.let {
                        mainStringBuilder.append(" sur ")
                        // The location text comes from the part instance's first anchor target
                        // through targetFor3D().
                        mainStringBuilder.append(it.location().firstTargetAsAnchor().targetFor3D())
                        mainStringBuilder.append(" (parent : ")
                        mainStringBuilder.append(it.location().parentId)
                        mainStringBuilder.append(")")
                    }

                    output.add(mainStringBuilder.toString())
                }
            }
        }

        /** Formats shades into an useful logging list */
        fun logShades(output: MutableList<String>,
                      shades: Map<PartInstance, Shade>?,
                      isPendingState: Boolean) {
            // Shade lines mirror the accessory lines but give only the parent id and no target.
            // For example, a pending shade named Oak with id 3 and parent 7 gives "Pending state :
            // Oak (3) parent : 7".
            if (shades != null && shades.isNotEmpty()) {
                addHeader(output, "Coloris")

                for ((partInstance, shade) in shades) {
                    val mainStringBuilder = StringBuilder()

                    shade?.let {
                        if (isPendingState) {
                            mainStringBuilder.append("Pending state : ")
                        }

                        mainStringBuilder.append(it.name())
                        mainStringBuilder.append(" (")
                        mainStringBuilder.append(it.id())
                        mainStringBuilder.append(")")
                    }

                    partInstance?.let {
                        mainStringBuilder.append(" parent : ")
                        mainStringBuilder.append(it.location().parentId)
                    }

                    output.add(mainStringBuilder.toString())
                }
            }
        }
    }

    /** Report type */
    enum class ReportType {
        /**
         * The type is read only by ErrorReport.isSilent. Nothing in report() branches on it.
         */
        SILENT,
        DISPLAYED
    }

    /** Wrapper for attached [Throwable] debug diagnostic */
    class ErrorReport(var type: ReportType, val throwable: Throwable?) {

        /** Whether the report stays out of the user's sight ([ReportType.SILENT]) */
        var isSilent: Boolean
            get() = type == ReportType.SILENT
            set(value) {
                // Setting isSilent to false selects DISPLAYED, so the boolean and the enum always
                // stay in step.
                type = if (value) ReportType.SILENT else ReportType.DISPLAYED
            }

        /** Optional message provided to know context */
        var message: String? = null

        /**
         * Sets the message and returns the same ErrorReport, so calls can be chained on the report
         * itself rather than on the CrashReport.
         */
        fun withMessage(message: String): ErrorReport = apply { this.message = message }

        /** When enabled, the error is sent to the app's error reporting */
        var reportEnabled = true

        /** Whether to print throwable's stacktrace */
        var printStack = true

        /** Report size limit */
        var sizeLimit: Int = 8000

        /**
         * Report an error
         */
        fun report() {
            // With a null throwable nothing happens, whatever the flags or the message.
            // reportEnabled and printStack act independently: the first decides whether the error
            // is sent, and the second is passed along with it and also controls the local
            // printStackTrace call.
            throwable?.let {
                if (reportEnabled) {
                    AppController.appImplementation.reportError(it, printStack)
                }

                if (printStack) {
                    it.printStackTrace()
                }
            }
        }
    }

    /** Log category */
    class CategoryLog(private val category: Category?) : (MutableList<String>) -> Unit {
        /**
         * Writes a "Categorie" header and then "name (id)". For example, a category named Doors
         * with id 9 gives "Doors (9)". The 20 passed to StringBuilder is only its starting
         * capacity.
         */
        override fun invoke(log: MutableList<String>) {
            category?.let {
                addHeader(log, "Categorie")
                val catalogData = StringBuilder(20)
                        .append(it.name)
                        .append(" (")
                        .append(it.id())
                        .append(")")
                        .toString()
                log.add(catalogData)
            }
        }
    }

    /** Log furnitures list */
    class FurnitureListLog(private val furnitures: List<FurniturePart>?) : (MutableList<String>) -> Unit {
        override fun invoke(log: MutableList<String>) {
            // Furniture lists are always formatted without the pending-state prefix.
            logParts(log, furnitures, false)
        }
    }
}
