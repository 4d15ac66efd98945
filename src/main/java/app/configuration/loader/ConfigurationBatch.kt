/*
 * Reads one batch object from a JSON element into typed settings, all in the constructor. The
 * settings cover output resolution, dimension and reference modes, a list of camera steps, product
 * include and exclude lists, accessory and shade flags and lists, configuration id style,
 * screenshot naming and output folder. Missing keys fall back to defaults, except where a
 * resolution object lacks a side, camera keys repeat or a fov factor is not an integer. The
 * products list stays mutable afterwards: exclusions are removed here, FurnitureReferenceSource
 * later takes references from its front, and hasProductsToProcess reads what is left.
 */
package app.configuration.loader

import d.a.a.b.g.geometry.IntPoint
import app.common.json.Element
import gfx.math.vector3.Vector32
import app.tween.TweenController.TweenParams
import app.ui.flip.FlipStyle
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter.ConfigurationIdStyle
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate")
class ConfigurationBatch(jsonBatch: Element) {
    /**
     * Starts false; while false, hasProductsToProcess returns true even when products is empty.
     */
    var catalogRestricted = false
    /**
     * Filled by the init block in JSON order, with one ScriptStep for each camera_positions entry.
     */
    val cameraPositions: MutableList<ScriptStep> = ArrayList()
    val resolution: IntPoint?
    val dimensionsMode: FlipStyle?
    val referencesMode: ReferencesMode
    var index = 0
    val products: MutableList<String>
    val productsToExclude: List<String>
    val includeAccessoriesPossibilities: Boolean
    val includeAccessoriesCombinatorics: Boolean
    val accessoriesToInclude: List<String>
    val accessoriesToExclude: List<String>
    val accessoriesIncludeDefaults: Boolean
    val includeShadePossibilities: Boolean
    val includeShadeCombinatorics: Boolean
    val shadesToInclude: List<String>
    val shadesToExclude: List<String>
    val configurationIdStyle: ConfigurationIdStyle
    val screenshotNaming: String
    val folder: String?

    init {
        // a resolution with a non-positive side counts as no resolution
        resolution = jsonBatch.findChild("resolution")?.run {
            // Once a resolution object exists, a missing width or height makes the !! throw
            // instead of giving null.
            IntPoint(getIntChild("width")!!, getIntChild("height")!!)
                .takeIf { it.x > 0 && it.y > 0 }
        }
        // Only the two exact strings map to a style; a missing key or any other value gives null.
        dimensionsMode = jsonBatch.findChild("dimensions_mode")?.value
            .run {
                when (this) {
                    "classic" -> FlipStyle.PRESET_MONTSERRAT
                    "city_furniture" -> FlipStyle.PRESET_HIGHLIGHT
                    else -> null
                }
            }
        // Only the exact, case-sensitive value stressless selects STRESSLESS; anything else,
        // including a missing key, gives DEFAULT.
        referencesMode = jsonBatch.findChild("reference_mode")?.value
            .run {
                if (this == "stressless") {
                    ReferencesMode.STRESSLESS
                } else {
                    ReferencesMode.DEFAULT
                }
            }
        // Holds the keys already seen in this batch. A position without naming_key counts as the
        // empty key, so two such positions also fail the require with IllegalArgumentException.
        val cameraKeys: MutableSet<String> = LinkedHashSet()
        jsonBatch.findChild("camera_positions")
            ?.arrayItems
            ?.forEach { cameraPosition ->
                val key: String = cameraPosition.findChild("naming_key")?.value
                    ?: ""
                require(!cameraKeys.contains(key)) {
                    "You cannot use the same camera key multiple times since it's used to differentiate the same product in multiple angles."
                }
                cameraKeys.add(key)
                // Missing angles, distance and offsets all default to 0f.
                val horizontalAngle: Float = cameraPosition.getFloatChild("horizontal_angle")
                    ?: 0f
                val verticalAngle: Float = cameraPosition.getFloatChild("vertical_angle")
                    ?: 0f
                val distance: Float = cameraPosition.getFloatChild("distance")
                    ?: 0f
                val offsetHorizontal: Float = cameraPosition
                    .findChild("offset_horizontal")
                    ?.float
                    ?: 0f
                val offsetVertical: Float = cameraPosition
                    .findChild("offset_vertical")
                    ?.float
                    ?: 0f
                val offsetDepth: Float = cameraPosition
                    .findChild("offset_depth")
                    ?.float
                    ?: 0f
                val defaultOffset = Vector32(offsetHorizontal, offsetVertical, offsetDepth)
                // The vertical angle is negated here, so a vertical_angle of 10 reaches
                // TweenParams as -10.
                val parameters = TweenParams(-1L, -1L, horizontalAngle, -verticalAngle, distance, defaultOffset)
                // Parsed with toInt, so a non-integer value such as 1.5 throws
                // NumberFormatException; a missing key leaves null.
                val fovFactor: Int? = cameraPosition.findChild("fov_factor")
                    ?.value
                    ?.toInt()
                val targetedLocation: String? = cameraPosition.findChild("targeted_location")?.value
                cameraPositions.add(
                    ScriptStep(key, parameters, fovFactor, targetedLocation),
                )
            }
        products = jsonBatch.findChild("products_to_include")
            ?.values
            ?: mutableListOf()
        productsToExclude = jsonBatch.findChild("products_to_exclude")
            ?.values
            ?: mutableListOf()
        // Each excluded reference removes its first match from products, and references not in the
        // list are ignored. For example, include [A, B] with exclude [B, C] leaves [A].
        for (exclude in productsToExclude) {
            products.remove(exclude)
        }
        includeAccessoriesPossibilities = jsonBatch.findChild("include_accessories_possibilities")?.boolean
            ?: false
        includeAccessoriesCombinatorics = jsonBatch.findChild("include_accessories_combinatorics")?.boolean
            ?: false
        accessoriesToInclude = jsonBatch.findChild("accessories_to_include")
            ?.values
            ?: mutableListOf()
        accessoriesToExclude = jsonBatch.findChild("accessories_to_exclude")
            ?.values
            ?: mutableListOf()
        // Unlike the other flags, this one defaults to true when absent.
        accessoriesIncludeDefaults = jsonBatch.findChild("accessories_include_defaults")?.boolean
            ?: true
        includeShadePossibilities = jsonBatch.findChild("include_shade_possibilities")?.boolean
            ?: false
        includeShadeCombinatorics = jsonBatch.findChild("include_shade_combinatorics")?.boolean
            ?: false
        shadesToInclude = jsonBatch.findChild("shades_to_include")
            ?.values
            ?: mutableListOf()
        shadesToExclude = jsonBatch.findChild("shades_to_exclude")
            ?.values
            ?: mutableListOf()
        // A missing or unmatched value falls back to CLASSIC.
        configurationIdStyle = jsonBatch.findChild("configuration_id_style")?.value
            .run {
                when (this) {
                    "matching_references" -> ConfigurationIdStyle.MATCHING_REFERENCE
                    "simplified_matching_references" -> ConfigurationIdStyle.SIMPLIFIED_MATCHING_REFERENCE
                    else -> ConfigurationIdStyle.CLASSIC
                }
            }
        screenshotNaming =
            when (jsonBatch.findChild("screenshot_naming")?.value?.uppercase(Locale.ENGLISH)) {
                null, "NAMING_DEFAULT" -> "NAMING_DEFAULT"
                "NAMING_FLAT_REFERENCE" -> "NAMING_FLAT_REFERENCE"
                "NAMING_INCLUDE_SHADES" -> "NAMING_INCLUDE_SHADES"
                "NAMING_MDM" -> "NAMING_MDM"
                "NAMING_MDM_NO_X" -> "NAMING_MDM_NO_X"
                "NAMING_REFERENCE" -> "NAMING_REFERENCE"
                else -> "NAMING_DEFAULT"
            }
        folder = jsonBatch.findChild("folder")?.value
    }

    /**
     * With catalogRestricted true and products emptied by exclusions or by
     * FurnitureReferenceSource, this returns false; with catalogRestricted false it returns true.
     */
    fun hasProductsToProcess(): Boolean = !catalogRestricted || products.isNotEmpty()
}
