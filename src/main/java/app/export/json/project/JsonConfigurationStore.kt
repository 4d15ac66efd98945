/*
 * Reads a project's configuration data from the parsed project JSON and returns it as row cursors
 * shaped like the database store's results. Each of the three read methods finds its node through
 * findConfigurationNode. Its fillRows then flattens JSON children into integer-keyed maps, and its
 * readRow copies each map into the cursor's values with the matching typed setter. load yields one
 * row per shade, readRow yields one 20-column row for the configuration itself, and loadOrNull
 * yields one row per accessory. Writes are refused or ignored, so the JSON is never modified.
 */
package app.export.json.project

import app.core.common.data.access.stores.local.ConfigurationStore
import app.common.error.AppException
import app.common.json.Element
import app.data.cached.DbRow
import app.export.json.project.base.JsonProviderBase
import app.export.json.project.base.ProjectJsonReader
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class JsonConfigurationStore(provider: ProjectJsonReader) :
    JsonProviderBase(provider),
    ConfigurationStore {
    companion object {
        // Only the first project is searched; without a matching configuration, its room is used.
        private fun JsonConfigurationStore.findConfigurationNode(configurationId: Long): Element? {
            val projects = provider.json.children["project"].orEmpty()
            return projects.firstOrNull()?.let {
                val configurations = it.getFirstChild("configurations").arrayItems
                val configuration = configurations.find {
                    it.getLongChild("id") == configurationId
                }
                if (configuration != null) return configuration
                it.getFirstChild("environment").getFirstChild("room")
            }
        }
    }

    override fun insert(config: Configuration): Long {
        throw AppException("Cannot save a configuration using the json provider !")
    }

    /**
     * Builds one 8-column row per item of the node's shades array, and a missing shades child
     * gives an empty cursor. The column order here must match the indexes that readRow reads back
     * below.
     */
    override fun load(configId: Long): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                val configuration = findConfigurationNode(configurationId = configId) ?: return

                configuration.findChild("shades")?.arrayItems?.forEach { shade ->
                    output.add(
                        LinkedHashMap<Int, Any?>().apply {
                            put(0, shade.getLongChild("relationship_id"))
                            put(1, shade.getLongChild("shade_id"))
                            put(2, shade.getLongChild("zone_id"))
                            put(3, shade.getStringOrNull("material_ids"))
                            put(4, shade.getLongChild("parent_id"))
                            // The booleans are stored as Boolean or null because JsonRowCursor has
                            // no boolean setter. readRow writes them into values directly with the
                            // same cast.
                            put(5, shade.findChild("opaque")?.boolean)
                            put(6, shade.findChild("rotated")?.boolean)
                            put(7, shade.getFloatChild("rotation_offset"))
                        },
                    )
                }
            }

            /**
             * Each index is read with the setter that matches the type put in fillRows. A
             * different runtime type throws ClassCastException, for example an Int where putLong
             * expects a Long.
             */
            override fun readRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putString(3, input[3])
                output.putLong(4, input[4])
                output.values[5] = input[5] as Boolean?
                output.values[6] = input[6] as Boolean?
                output.putFloat(7, input[7])
            }
        }
    }

    /**
     * Produces exactly one row when a node is found. The 20 columns are: ids and date, three
     * position values at 4 to 6, four rotation values at 7 to 10, theme ids, then the param
     * fields. Columns 2 and 13 are always null.
     */
    override fun readRow(configId: Long): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                val configuration = findConfigurationNode(configId) ?: return

                val map = LinkedHashMap<Int, Any?>().apply {
                    put(0, configuration.getLongChild("id"))
                    put(1, configuration.getLongChild("furniture_id"))
                    put(2, null)
                    put(3, configuration.getStringOrNull("date"))
                    val transformations = configuration.getFirstChild("furniture_transformations")
                    val position = transformations
                        .getFirstChild("position").arrayItems
                        .also {
                            // require throws IllegalArgumentException unless the array holds
                            // exactly three items, so a malformed position fails the whole read
                            // instead of shifting later columns. Example: [1.5, 0.0, -2.0] fills
                            // columns 4, 5 and 6 with 1.5, 0.0 and -2.0.
                            require(it.size == 3) {
                                "Trying to read ${it.size} positions, expected 3"
                            }
                        }
                    put(4, position[0].float)
                    put(5, position[1].float)
                    put(6, position[2].float)
                    val rotation = transformations
                        .getFirstChild("rotation").arrayItems
                        .also {
                            // Exactly four rotation components are required, and they fill columns
                            // 7 through 10 in array order.
                            require(it.size == 4) {
                                "Trying to read ${it.size} rotations, expected 4"
                            }
                        }
                    put(7, rotation[0].float)
                    put(8, rotation[1].float)
                    put(9, rotation[2].float)
                    put(10, rotation[3].float)
                    put(11, configuration.getLongChild("dressing_theme_id"))
                    put(12, configuration.getLongChild("assembly_theme_id"))
                    put(13, null)
                    put(14, configuration.getStringOrNull("param_type"))
                    // param_count and param_door_width are kept as Int, so readRow stores them
                    // with an Int cast, not a Long cast.
                    put(15, configuration.getIntChild("param_count"))
                    put(16, configuration.getIntChild("param_door_width"))
                    put(17, configuration.getFloatChild("param_depth"))
                    put(18, configuration.getFloatChild("param_height"))
                    put(19, configuration.getFloatChild("param_width"))
                }

                output.add(map)
            }

            override fun readRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putString(3, input[3])
                output.putFloat(4, input[4])
                output.putFloat(5, input[5])
                output.putFloat(6, input[6])
                output.putFloat(7, input[7])
                output.putFloat(8, input[8])
                output.putFloat(9, input[9])
                output.putFloat(10, input[10])
                output.putLong(11, input[11])
                output.putLong(12, input[12])
                output.putLong(13, input[13])
                output.putString(14, input[14])
                // Ints are written to values directly because the helper setters cover only Float,
                // Long and String.
                output.values[15] = input[15] as Int?
                output.values[16] = input[16] as Int?
                output.putFloat(17, input[17])
                output.putFloat(18, input[18])
                output.putFloat(19, input[19])
            }
        }
    }

    /**
     * Returns a cursor even when nothing is found: with no project or no accessories child, the
     * cursor has zero rows. Each accessory becomes a 14-column row: ids and location strings at 0
     * to 6, then three position values and four rotation values from accessory_transformation.
     */
    override fun loadOrNull(configId: Long): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                val configuration = findConfigurationNode(configId) ?: return

                configuration.findChild("accessories")?.arrayItems?.forEach { accessory ->
                    output.add(
                        LinkedHashMap<Int, Any?>().apply {
                            put(0, accessory.getLongChild("relationship_id"))
                            put(1, accessory.getLongChild("accessory_id"))
                            put(2, accessory.getLongChild("parent_id"))
                            put(3, accessory.getLongChild("location_id"))
                            put(4, accessory.getStringOrNull("location_internal_id"))
                            put(5, accessory.getStringOrNull("location_internal_id_suffix"))
                            put(6, accessory.getLongChild("level"))
                            val transformations = accessory.getFirstChild("accessory_transformation")
                            val position = transformations
                                .getFirstChild("position").arrayItems
                                .also {
                                    // These are the same length checks as for the configuration,
                                    // so one malformed accessory aborts the read of all
                                    // accessories.
                                    require(it.size == 3) {
                                        "Trying to read ${it.size} positions, expected 3"
                                    }
                                }
                            put(7, position[0].float)
                            put(8, position[1].float)
                            put(9, position[2].float)
                            val rotation = transformations
                                .getFirstChild("rotation").arrayItems
                                .also {
                                    require(it.size == 4) {
                                        "Trying to read ${it.size} rotations, expected 4"
                                    }
                                }
                            put(10, rotation[0].float)
                            put(11, rotation[1].float)
                            put(12, rotation[2].float)
                            put(13, rotation[3].float)
                        },
                    )
                }
            }

            override fun readRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putLong(3, input[3])
                output.putString(4, input[4])
                output.putString(5, input[5])
                output.putLong(6, input[6])
                output.putFloat(7, input[7])
                output.putFloat(8, input[8])
                output.putFloat(9, input[9])
                output.putFloat(10, input[10])
                output.putFloat(11, input[11])
                output.putFloat(12, input[12])
                output.putFloat(13, input[13])
            }
        }
    }

    /**
     * Always returns false, whatever the JSON contains.
     */
    override fun exists(configId: Long): Boolean {
        return false
    }

    /**
     * The body is empty, so the configuration passed in is discarded and the JSON stays unchanged.
     */
    override fun update(config: Configuration) {
    }
}
