/*
 * Declares a catalog item state whose ParametricValues record decimal measurements for each
 * Dimension and integer values for each ItemProperty, in two enum-keyed maps. The setters store a
 * non-null value or remove the key on null, so a key is present only while it holds a value. The
 * invalid-key helpers return which requested keys are absent. isComplete builds on them: all three
 * dimensions must be present, plus the properties that the current parametric type requires.
 */
package app.catalog.view

import com.google.common.collect.Maps
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import java.io.Serializable
import java.math.BigDecimal
import java.util.HashMap
import java.util.HashSet

/**
 * Representation of a [CatalogItem] information.
 */
interface CatalogItemState {
    val state: ParametricValues?

    fun selectItem(item: CatalogItem)

    fun deselectItem(item: CatalogItem)

    /** Contains information about an [item][CatalogItem]. */
    class ParametricValues : Serializable {
        /** Current item parametric type. */
        var type: ParametricType? = null

        // isComplete does not read this flag; completeness comes from the maps and the type alone.
        var valid: Boolean = false

        /** All recorded decimal values. */
        val decimals: HashMap<Dimension, BigDecimal> = Maps.newHashMapWithExpectedSize(Dimension.values().size)

        /** All recorded integers values. */
        val integers: HashMap<ItemProperty, Int> = Maps.newHashMapWithExpectedSize(ItemProperty.values().size)

        // Returns the requested dimensions that have no recorded value; repeated arguments
        // collapse into one set entry, and no arguments give an empty set.
        fun invalidDimensions(vararg dimensions: Dimension): Set<Dimension> {
            val result: HashSet<Dimension> = HashSet()
            for (dimension in dimensions) {
                if (!decimals.containsKey(dimension)) {
                    result.add(dimension)
                }
            }
            return result
        }

        // Same rule as invalidDimensions, applied to the integer map.
        fun invalidItemProperties(vararg properties: ItemProperty): Set<ItemProperty> {
            val result: HashSet<ItemProperty> = HashSet()
            for (property in properties) {
                if (!integers.containsKey(property)) {
                    result.add(property)
                }
            }
            return result
        }

        // False while type is null. Example: OPTIMUM_CLASSIC with depth, height, width and
        // ITEM_COUNT recorded is complete; OPTIMUM_OPTISSIME also needs ITEM_WIDTH. Properties are
        // checked only after every dimension is present.
        val isComplete: Boolean
            get() {
                var complete = false
                // Copying the property to a local lets the null check smart-cast it for the when
                // below.
                val type: ParametricType? = this.type
                if (type != null) {
                    val dimensions: Array<Dimension> =
                        arrayOf(Dimension.DEPTH, Dimension.HEIGHT, Dimension.WIDTH)
                    // The when has no else branch, so it must cover every ParametricType; adding a
                    // type constant requires a new branch here.
                    val properties: Array<ItemProperty> = when (type) {
                        ParametricType.OPTIMUM_CLASSIC -> arrayOf(ItemProperty.ITEM_COUNT)

                        ParametricType.OPTIMUM_OPTISSIME -> arrayOf(
                            ItemProperty.ITEM_COUNT, ItemProperty.ITEM_WIDTH
                        )
                    }
                    complete = invalidDimensions(*dimensions).isEmpty()
                    if (complete) {
                        complete = invalidItemProperties(*properties).isEmpty()
                    }
                }
                return complete
            }

        /*
    Helper methods.
     */
        /** Helper to set parametric information.  */
        fun setDecimal(key: Dimension, decimal: BigDecimal?) {
            // A null removes the entry, which makes that dimension count as invalid again.
            if (decimal != null) {
                this.decimals[key] = decimal
            } else this.decimals.remove(key)
        }

        fun setInteger(key: ItemProperty, integer: Int?) {
            if (integer != null) {
                this.integers[key] = integer
            } else this.integers.remove(key)
        }

        fun getInteger(key: ItemProperty): Int? {
            return integers[key]
        }

        fun getDecimal(key: Dimension): BigDecimal? {
            return decimals[key]
        }

        // The operator forms allow values[Dimension.WIDTH] = x; assigning null clears the entry.
        operator fun get(key: Dimension): BigDecimal? = getDecimal(key)

        operator fun set(key: Dimension, decimal: BigDecimal?) = setDecimal(key, decimal)

        operator fun get(key: ItemProperty): Int? = getInteger(key)

        operator fun set(key: ItemProperty, integer: Int?) = setInteger(key, integer)

        enum class Dimension {
            DEPTH,
            HEIGHT,
            WIDTH
        }

        enum class ItemProperty {
            ITEM_COUNT,
            ITEM_WIDTH
        }
    }
}
