/*
 * Builds the folder and file name for each screenshot, and fills an InfoTexts overlay with labels
 * for a project, its configurations and their shades. buildScreenshotPath is the entry point for
 * naming. Automatic screenshot types that have a displayed configuration get a name chosen by
 * screenshot type and naming-mode string. The name is built from furnitureFileBase,
 * accessoryFileBase, buildName, shadesName and appendAccessoryChain, and a reference.json may be
 * written beside it. Every other case gets a generated unique name. The fill methods write indexed
 * titles, descriptions and details into InfoTexts, set its initialized flag, and show the overlay
 * only when the SCREENSHOT_OVERLAY text is non-empty.
 */
package app.configurator2

import app.common.CommonUtils
import app.common.StringUtils
import app.common.json.JsonWriter2
import app.core.common.data.database.AppDatabaseHolder
import app.cache.database.DatabaseCache
import app.cache.tables2.TagTable
import app.dorraren.ScreenshotController
import app.targets.loader.DateFormats
import app.view.overlay.InfoTexts
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.parts.PartsText
import java.io.File
import java.util.Locale

object ScreenshotNamer {
    enum class OverlayContent {
        NONE,
        CUSTOMER_PROJECT,
        FURNITURES,
        FURNITURE_THEMES,
        SHADE_ORIENTED,
        SIMPLE_TEXT
    }

    /**
     * Carries a captured pixmap together with the configurations, layout request, naming mode and
     * captions that go with it.
     */
    class ScreenshotData(val pixmap: Pixmap) {
        var primaryConfiguration: Configuration? = null
        var secondaryConfiguration: Configuration? = null
        var layout: ScreenshotController.ScreenshotRequest = ScreenshotController.ScreenshotRequest()
        /**
         * "NAMING_DEFAULT" matches none of the explicit naming cases in buildScreenshotPath, so it
         * takes their else branches.
         */
        var namingMode: String = "NAMING_DEFAULT"
        var title: String? = null
        var subtitle: String? = null
    }

    /**
     * Only automatic types reach the type-specific naming in buildScreenshotPath; PROJECT and
     * SCREENSHOT always get a generated unique file name.
     */
    enum class ScreenshotType(private val isAutomatic: Boolean, private val isProjectScreenshot: Boolean) {
        AUTOMATIC_ACCESSORY(true, false),
        AUTOMATIC_CONFIGURATION(true, false),
        AUTOMATIC_FURNITURE(true, false),
        AUTOMATIC_THEME(true, false),
        PROJECT(false, true),
        SCREENSHOT(false, false);

        fun isAutomatic(): Boolean {
            return this.isAutomatic
        }

        fun isProjectScreenshot(): Boolean {
            return this.isProjectScreenshot
        }
    }

    /**
     * Gives "internalReference_id" passed through sanitizeFileName, for example "A12_7" for
     * reference A12 and id 7. It is returned as a builder so callers can append to it.
     */
    fun accessoryFileBase(accessory: Accessory): StringBuilder {
        return StringBuilder(StringUtils.sanitizeFileName("${accessory.internalReference()}_${accessory.id()}"))
    }

    // Appends the references of one level of accessories, then recurses into their children.
    fun appendAccessoryChain(
        builder: StringBuilder,
        configuration: Configuration?,
        accessories: List<Accessory>,
        separator: String,
        naming: String,
        useReference: Boolean = false,
        sorted: Boolean = false,
        depth: Int = 1
    ) {
        // Recursion ends at the first level that has no accessories, so the chain is as deep as
        // the accessory tree.
        if (accessories.isEmpty()) {
            return
        }
        // The separator is left out only before the first level in NAMING_MDM_NO_X. In NAMING_MDM,
        // buildName has already written "X", so the output starts "X-…", while NO_X starts
        // directly with the references.
        if ((depth != 1) || (naming != "NAMING_MDM_NO_X")) {
            builder.append(separator)
        }
        // Children come from every accessory on this level, before the level-2 filter runs, so
        // children of filtered-out accessories are still walked. The configuration must be
        // non-null whenever accessories is non-empty.
        val children: List<Accessory> = accessories.map { configuration!!.accessoriesOnParent(it.relationship().id()) }.flatten()
        val selected: List<Accessory>
        // For example, references "12" and "A3" on the second level keep only "12" in the MDM
        // modes; on every other level, or in other modes, both are kept.
        if (((naming == "NAMING_MDM") || (naming == "NAMING_MDM_NO_X")) && (depth == 2)) {
            // Only numeric references are kept on the second level
            selected = accessories.filter { it.reference().toIntOrNull() != null }
        } else {
            selected = accessories
        }
        // The selected parts on one level are joined with "_", while levels are joined with the
        // separator. Roots R1 and R2 with child C1 under "-" give "R1_R2-C1".
        builder.append(joinReferences(selected, useReference, sorted, false))
        appendAccessoryChain(builder, configuration, children, separator, naming, useReference, sorted, (depth + 1))
    }

    fun shadeDescription(shade: Shade, state: InstanceState): String? {
        val tagCache = AppDatabaseHolder.instance!!.database.getCache(DatabaseCache.CacheType.TAGS) as TagTable
        val tags = ArrayList<ServerTag>()
        // Loads the shade's tags sorted by name; use closes the cursor even if reading a tag
        // throws.
        tagCache.queryTags(null, setOf(shade.id()), SortingOrder.NAME_ASC).use { cursor ->
            while (cursor.moveToNext()) {
                tags.add(tagCache.readTag(cursor))
            }
        }
        // count is the number of pieces to print. Each branch increments appended and writes " / "
        // only while appended < count, so no separator follows the last piece.
        val count: Int = tags.size + (if (state.isOpaque()) 1 else 0) + (if (state.isRotated()) 1 else 0)
        return if (count > 0) {
            val builder = StringBuilder(20)
            builder.append("(")
            var appended = 0
            if (state.isOpaque()) {
                builder.append(Model.instance().text(Strings.RECAP_OPAQUE))
                // For example, an opaque shade with tags T1 and T2 has count 3 and gives "(Opaque
                // / T1 / T2) ". With no pieces the method returns null.
                if (1 < count) {
                    builder.append(" / ")
                }
                appended = 1
            }
            // The rotation text is written when the configuration reports a non-zero rotation
            // offset for this shade.
            val rotation = shade.configuration().rotationOffset(shade)
            if (rotation != 0.0f) {
                builder.append(PartsText.shadeRotationAsText(rotation))
                if (++appended < count) {
                    builder.append(" / ")
                }
            }
            if (tags.isNotEmpty()) {
                for (index in 0 until tags.size) {
                    builder.append(tags[index].displayableFullName())
                    if (++appended < count) {
                        builder.append(" / ")
                    }
                }
            }
            // The trailing space lets fillShadeLabels concatenate several descriptions into one
            // details line.
            builder.append(") ")
            builder.toString()
        } else {
            null
        }
    }

    /**
     * Same "internalReference_id" pattern as accessoryFileBase, applied to the configuration's
     * furniture.
     */
    fun furnitureFileBase(configuration: Configuration): StringBuilder {
        val furniture: Furniture = configuration.furniture()
        return StringBuilder(StringUtils.sanitizeFileName("${furniture.internalReference()}_${furniture.id()}"))
    }

    /**
     * Resets the overlay so the fill methods can rebuild it; each of them sets initialized back to
     * true afterwards.
     */
    fun initOverlay(infoTexts: InfoTexts) {
        infoTexts.initialized = false
        val overlayText: String = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
        infoTexts.visible = overlayText.isNotEmpty()
        infoTexts.label = overlayText
    }

    /**
     * With overridableOnly set, a part is kept only if it has a parent target and that target is
     * overridable. useReference picks reference() over internalReference().
     */
    fun joinReferences(parts: Collection<BasePart<*>>, useReference: Boolean, sorted: Boolean, overridableOnly: Boolean): String {
        val kept = ArrayList<BasePart<*>>()
        for (part in parts) {
            var keep = true
            if (overridableOnly) {
                val target = part.parentTarget<BaseTarget>()
                if (target == null || !target.overridable()) {
                    keep = false
                }
            }
            if (keep) {
                kept.add(part)
            }
        }
        var references: Collection<String> = kept.map { if (useReference) it.reference() else it.internalReference() }
        if (sorted) {
            // toSortedSet both sorts and drops duplicates. "B","A","B" gives "A_B" when sorted but
            // "B_A_B" otherwise. No parts gives "".
            references = references.toSortedSet()
        }
        return references.joinToString("_")
    }

    /**
     * Uses one row per basic configuration: the furniture name as title, the configuration
     * reference as description, and optionally the theme as details.
     */
    fun fillConfigurations(infoTexts: InfoTexts, project: Project, showThemes: Boolean) {
        infoTexts.initialized = true
        val configurations = project.basicConfigurations()
        var index: Int = 0
        for (configuration in configurations) {
            infoTexts.addTitle(index, configuration.furniture().name())
            infoTexts.addDescription(index, configuration.reference())
            val theme = configuration.themeInstance().theme() as Theme?
            if (showThemes && theme != null) {
                val builder = StringBuilder(theme.name())
                // The theme reference must be non-null here. An empty reference leaves only the
                // theme name, otherwise the result looks like "Oak (T12)".
                if (theme.reference()!!.length > 0) {
                    builder.append(" (")
                    builder.append(theme.reference())
                    builder.append(")")
                }
                infoTexts.addDetails(index, builder.toString())
            }
            ++index
        }
        // Unlike the other fill methods, this one does not call initOverlay; it sets the
        // visibility and label itself after filling.
        val overlayText: String = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
        infoTexts.visible = overlayText.isNotEmpty()
        infoTexts.label = overlayText
    }

    /**
     * Fills only row 0: project name as title, last update date as subtitle, and customer and
     * login tags as detail lines when present.
     */
    fun fillProjectHeader(infoTexts: InfoTexts, project: Project) {
        initOverlay(infoTexts)
        infoTexts.initialized = true
        infoTexts.addTitle(0, project.name())
        val updateDate = DateFormats.formatLongDate(project.lastUpdateDate)
        val sections = infoTexts.sections
        val section: InfoTexts.Section = InfoTexts.Section.SUBTITLE
        // The SUBTITLE section map must already exist in infoTexts.sections, since !! throws
        // otherwise.
        val subtitles = sections[section]!!
        var lines = subtitles[0]
        // Creates the row-0 list when it is missing. The date is appended, so any subtitle lines
        // already there are kept.
        if (lines == null) {
            lines = ArrayList()
        }
        lines.add(updateDate)
        subtitles[0] = lines
        infoTexts.sections[section] = subtitles
        val customer: LocalTag? = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        if (customer != null) {
            infoTexts.addDetails(0, ModelConfiguration.capitalizedWithColon(Strings.SCREENSHOT_PROJECT_CUSTOMER) + " " + customer.name())
        }
        val login: LocalTag? = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
        if (login != null) {
            infoTexts.addDetails(0, ModelConfiguration.capitalizedWithColon(Strings.SCREENSHOT_PROJECT_LOGIN) + " " + login.name())
        }
    }

    /**
     * Walks every configuration that has furniture. Shades on the furniture itself get one row
     * each, each accessory gets one row, and an extra index step leaves a gap row between
     * configurations. The furniture title goes on the first row of its configuration.
     */
    fun fillShadeLabels(infoTexts: InfoTexts, project: Project) {
        initOverlay(infoTexts)
        infoTexts.initialized = true
        var index: Int = 0
        for (configuration in project.basicConfigurations()) {
            if (!configuration.hasFurniture()) {
                continue
            }
            val shadesByParent = configuration.shadesByParentId()
            infoTexts.addTitle(index, configuration.furniture().name())
            // Parent id -1 keys shades placed on the furniture itself, the same key
            // accessoriesOnParent uses for root accessories. For example, 2 furniture shades and 1
            // accessory use rows 0–2, and the next configuration starts at row 4.
            val furnitureShades = shadesByParent[-1L]
            // Every furniture-level shade is described with this one furniture instance state.
            val furnitureState = configuration.instanceState(-1L)
            if (furnitureShades != null) {
                for (shade in furnitureShades) {
                    infoTexts.addDescription(index, shade.name())
                    val description: String? = shadeDescription(shade, furnitureState)
                    if (description != null) {
                        infoTexts.addDetails(index, description)
                    }
                    ++index
                }
            }
            val accessories: Iterator<Accessory> = configuration.accessories().values.iterator()
            while (accessories.hasNext()) {
                val accessory: Accessory = accessories.next()
                val names: StringBuilder = StringBuilder(20)
                val details: StringBuilder = StringBuilder(30)
                names.append(accessory.name())
                // Shades and state for an accessory are both looked up by its relationship id.
                val accessoryShades = shadesByParent[accessory.relationship().id()]
                val accessoryState = configuration.instanceState(accessory.relationship().id())
                if (accessoryShades != null) {
                    names.append(" : ")
                    var shadeIndex: Int = 0
                    val size = accessoryShades.size
                    while (shadeIndex < size) {
                        val shade = accessoryShades[shadeIndex]
                        names.append(shade.name())
                        val description = shadeDescription(shade, accessoryState)
                        if (description != null) {
                            // Descriptions are concatenated, each ending with the space added by
                            // shadeDescription.
                            details.append(description)
                        }
                        // Commas go between shade names only, for example "Arm : S1, S2".
                        if (shadeIndex < (accessoryShades.size - 1)) {
                            names.append(", ")
                        }
                        ++shadeIndex
                    }
                }
                infoTexts.addDescription(index, names.toString())
                if (details.length > 0) {
                    infoTexts.addDetails(index, details.toString())
                }
                ++index
            }
            ++index
        }
    }

    /**
     * Writes "/" only when the first part is non-empty and the second is not blank.
     * ("shots","A_1") gives "shots/A_1", (null,"A_1") gives "A_1", and ("shots",null) gives
     * "shots".
     */
    fun joinPath(first: String?, second: String?): String {
        val builder: StringBuilder = StringBuilder()
        if (first != null) {
            builder.append(first)
        }
        if (builder.isNotEmpty() && !second.isNullOrBlank()) {
            builder.append("/")
        }
        if (second != null) {
            builder.append(second)
        }
        return builder.toString()
    }

    /**
     * Without allowEmpty, a configuration with no kept shades is named "no_shades". buildName
     * passes true so that it can skip the "-" instead.
     */
    fun shadesName(configuration: Configuration, useReference: Boolean = false, sorted: Boolean = false, overridableOnly: Boolean = false, allowEmpty: Boolean = false): String {
        val names = joinReferences(configuration.shades().values, useReference, sorted, overridableOnly)
        return if (names.isEmpty() && !allowEmpty) "no_shades" else names
    }

    /**
     * Writes reference.json holding a single "reference" attribute. The folder is resolved under
     * the external screenshots directory, or that directory itself when folder is null.
     */
    fun writeReferenceJson(folder: String?, reference: String) {
        val directory: File = if (folder != null) {
            File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS), folder)
        } else {
            File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS))
        }
        // Creates missing directories first, and throws IllegalArgumentException if they cannot be
        // created.
        if (!(directory.exists()) && !directory.mkdirs()) {
            val message: String = "Could not create json file directory : $directory"
            throw IllegalArgumentException(message)
        }
        val jsonFile: File = File(directory, "reference.json")
        val json: JsonWriter2 = JsonWriter2.create()
        json.attributeString("reference", reference)
        Model.files().writeStringToFile(jsonFile.absolutePath, json.build())
    }

    /**
     * Builds "[X]-rootLevel-childLevel…-shades" plus an optional -O/-C suffix. For example,
     * NAMING_MDM with root R1, child 12, shades S1 and S2, and a first root named "Ouvert" gives
     * "X-R1-12-S1_S2-O".
     */
    fun buildName(configuration: Configuration, naming: String, useReference: Boolean, sorted: Boolean, overridableOnly: Boolean): String {
        val output = StringBuilder(100)
        if (naming == "NAMING_MDM") {
            output.append("X")
        }
        val rootAccessories = configuration.accessoriesOnParent(-1L)
        appendAccessoryChain(output, configuration, rootAccessories, "-", naming, useReference, sorted)
        val shades: String = shadesName(configuration, useReference, sorted, overridableOnly, true)
        if (shades.isNotEmpty()) {
            output.append("-")
            output.append(shades)
        }
        if ((naming == "NAMING_MDM") || (naming == "NAMING_MDM_NO_X")) {
            // In the MDM modes this needs at least one root accessory, since first() throws
            // NoSuchElementException on an empty list.
            val firstName: String = configuration.accessoriesOnParent(-1L).first().name()
            val lowerName: String = firstName.lowercase(Locale.getDefault())
            // After lowercasing, é is mapped to e so "Fermé" matches "ferme". "ouvert" is tested
            // first, so a name containing both gets "-O".
            val plainName: String = lowerName.replace('é', 'e')
            when {
                plainName.contains("ouvert") -> output.append("-O")
                plainName.contains("ferme") -> output.append("-C")
            }
        }
        // Falls back to "nothing" so the result is never an empty file name.
        if (output.length == 0) {
            output.append("nothing")
        }
        return output.toString()
    }

    // Returns the folder and the sanitized file name of a screenshot.
    fun buildScreenshotPath(
        type: ScreenshotType,
        displayedConfiguration: Configuration?,
        referenceConfiguration: Configuration?,
        naming: String,
        directory: String?,
        suffix: String?,
        writeReference: Boolean
    ): Pair<String, String> {
        // PNG is chosen when the generator renders a transparent background, JPEG otherwise.
        val extension: String = if (ModelConfiguration.isScreenshotGeneratorTransparent) ".png" else ".jpg"
        // The suffix goes before the extension, for example "_b" gives "_b.png".
        val screenshotExtension: String = if (suffix != null) "$suffix$extension" else extension
        var folder: String? = null
        val fileName: String
        // Plain and project screenshots, and any type without a displayed configuration, fall
        // through to a generated image file name with no folder.
        if (type.isAutomatic() && displayedConfiguration != null) {
            // A separate reference configuration, when given, supplies the furniture-based folder
            // and names. Accessories, shades and themes always come from the displayed
            // configuration.
            val configWithReference = referenceConfiguration ?: displayedConfiguration
            when (type) {
                ScreenshotType.AUTOMATIC_ACCESSORY -> {
                    // targetedAccessory is the first root accessory, or null when the
                    // configuration has none.
                    val targetedAccessory = displayedConfiguration.accessoriesOnParent(-1L).firstOrNull()
                    when (naming) {
                        "NAMING_FLAT_REFERENCE" -> {
                            val accessoryNames = StringBuilder()
                            val firstAccessory = displayedConfiguration.accessoriesOnParent(-1L).firstOrNull()
                            if (firstAccessory != null) {
                                // Flat naming writes the whole accessory chain under the first
                                // root accessory, joined with "-", with no folder, for example
                                // "R1-C1.jpg".
                                appendAccessoryChain(accessoryNames, displayedConfiguration, listOf(firstAccessory), "-", naming)
                            } else {
                                accessoryNames.append("no_accessory")
                            }
                            fileName = "$accessoryNames$screenshotExtension"
                        }
                        "NAMING_MDM_NO_X", "NAMING_MDM" -> {
                            folder = furnitureFileBase(configWithReference).toString()
                            // The MDM file name uses public references, sorted, and keeps only
                            // parts under overridable targets.
                            fileName = "${buildName(displayedConfiguration, naming, true, true, true)}$screenshotExtension"
                        }
                        "NAMING_INCLUDE_SHADES" -> {
                            folder = if (targetedAccessory == null) {
                                "Furniture - ${furnitureFileBase(configWithReference)}"
                            } else {
                                accessoryFileBase(targetedAccessory).toString()
                            }
                            // The file is named from the displayed configuration's sorted shade
                            // internal references, or "no_shades" when there are none.
                            fileName = "${shadesName(displayedConfiguration, sorted = true)}$screenshotExtension"
                        }
                        "NAMING_REFERENCE" -> {
                            val accessoryNames = StringBuilder()
                            val firstAccessory = displayedConfiguration.accessoriesOnParent(-1L).firstOrNull()
                            if (firstAccessory != null) {
                                accessoryNames.append(firstAccessory.internalReference())
                            } else {
                                accessoryNames.append("no_accessory")
                            }
                            fileName = "$accessoryNames$screenshotExtension"
                        }
                        else -> {
                            if (targetedAccessory == null) {
                                // With no accessory, the folder is "Furniture - " plus the
                                // furniture base, and no reference.json is written.
                                folder = "Furniture - ${furnitureFileBase(configWithReference)}"
                            } else {
                                folder = accessoryFileBase(targetedAccessory).toString()
                                if (writeReference) {
                                    // reference.json goes into directory/folder, so it sits next
                                    // to the "icone" image.
                                    writeReferenceJson(joinPath(directory, folder), targetedAccessory.internalReference())
                                }
                            }
                            fileName = "icone$screenshotExtension"
                        }
                    }
                }
                ScreenshotType.AUTOMATIC_CONFIGURATION -> {
                    when (naming) {
                        "NAMING_FLAT_REFERENCE", "NAMING_REFERENCE" -> {
                            fileName = "${displayedConfiguration.furniture().internalReference()}$screenshotExtension"
                        }
                        "NAMING_MDM_NO_X", "NAMING_MDM" -> {
                            folder = furnitureFileBase(configWithReference).toString()
                            fileName = "${buildName(displayedConfiguration, naming, true, true, true)}$screenshotExtension"
                        }
                        else -> {
                            val folderBuilder = furnitureFileBase(configWithReference)
                            val rootAccessories = displayedConfiguration.accessoriesOnParent(-1L)
                            // With "/" as separator, each accessory level becomes a subfolder, for
                            // example "Sofa_3/R1/C1". The file inside is named from the shades.
                            appendAccessoryChain(folderBuilder, displayedConfiguration, rootAccessories, "/", naming)
                            folder = folderBuilder.toString()
                            fileName = "${shadesName(displayedConfiguration)}$screenshotExtension"
                        }
                    }
                }
                ScreenshotType.AUTOMATIC_FURNITURE -> {
                    // In the reference modes the file is named after the furniture's internal
                    // reference and there is no folder.
                    if (naming == "NAMING_FLAT_REFERENCE" || naming == "NAMING_REFERENCE") {
                        fileName = "${configWithReference.furniture().internalReference()}$screenshotExtension"
                    } else {
                        folder = furnitureFileBase(configWithReference).toString()
                        // The same internalReference_id text as the folder; it is sanitized
                        // together with the rest of the file name on return.
                        fileName = "${configWithReference.furniture().internalReference()}_${configWithReference.furniture().id()}$screenshotExtension"
                        if (writeReference) {
                            writeReferenceJson(joinPath(directory, folder), configWithReference.furniture().internalReference())
                        }
                    }
                }
                ScreenshotType.AUTOMATIC_THEME -> {
                    val theme = displayedConfiguration.themeInstance().theme() as Theme?
                    val themeName: String = when {
                        theme == null -> "no_theme_0"
                        naming != "NAMING_FLAT_REFERENCE" && naming != "NAMING_REFERENCE" -> "${theme.name()}_${theme.id()}"
                        else -> configWithReference.furniture().internalReference()
                    }
                    fileName = "$themeName$screenshotExtension"
                    folder = furnitureFileBase(configWithReference).toString()
                }
                else -> throw IllegalArgumentException("Unsuported screenshot type $type")
            }
        } else {
            // Non-automatic types, and automatic ones without a displayed configuration, get a
            // generated unique name with no folder.
            fileName = CommonUtils.generateUniqueName(screenshotExtension)
        }
        // Only the file name is sanitized as a whole, so "/" inside the folder survives and forms
        // subdirectories. With no folder the path is just the directory.
        return Pair(joinPath(directory, folder), StringUtils.sanitizeFileName(fileName))
    }
}
