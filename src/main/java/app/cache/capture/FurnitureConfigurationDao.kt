/*
 * Saves a furniture Configuration across three tables: one furniture_configuration row plus
 * accessory and shade child rows that point to it through configuration_id. toContentValues builds
 * the main row and fillRelations builds the child rows. insert and update both write the parent
 * first, so the child rows can carry its id. Reads are split by table: readRow returns the main
 * row, loadOrNull the accessory rows and load the shade rows, each as a DbRow with one DataType
 * per selected column. Both child tables declare ON DELETE CASCADE to the parent, which is the
 * only row that exists deletes.
 */
package app.cache.capture

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import app.core.common.data.access.stores.local.ConfigurationStore
import app.data.cached.DataLayerManager.DataLayerType
import app.data.cached.DbRow
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.targets.loader.DateFormats
import app.core.common.data.database.schema.tables.FurnitureConfigurationAccessoryTable
import app.core.common.data.database.schema.tables.FurnitureConfigurationShadeTable
import app.core.common.data.database.schema.tables.FurnitureConfigurationTable
import java.util.Date

/**
 * Stores furniture configurations together with their accessories and shades.
 */
internal class FurnitureConfigurationDao(
    storageManager: StorageManager,
    dataLayerType: DataLayerType?
) : StorageTable(storageManager, dataLayerType), ConfigurationStore {

    override fun createTables() {
        // readRow's type list follows this column order: four LONG or STRING ids and created_at,
        // seven FLOAT transform columns, three LONG ids, then the six param_ columns. Adding,
        // removing or reordering a column here means changing readRow's DataType list to match.
        database().execSql("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,predefined_project_origin_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")
        database().execSql(FurnitureConfigurationTable.FURNITURE_ID_INDEX)
        // loadOrNull selects its own list of 14 accessory columns rather than the whole row, so a
        // new column here is not read back until it is added to that select and its type list.
        database().execSql("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        database().execSql(FurnitureConfigurationAccessoryTable.CONFIGURATION_ID_INDEX)
        // opaque and rotated are INTEGER columns, but fillRelations writes them with putBoolean
        // and load reads them back as BOOLEAN.
        database().execSql("CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER,rotation_offset REAL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        database().execSql(FurnitureConfigurationShadeTable.CONFIGURATION_ID_INDEX)
    }

    override fun dropTables() {
        database().execSql("DROP TABLE IF EXISTS furniture_configuration")
        database().execSql("DROP TABLE IF EXISTS furniture_configuration_accessory")
        database().execSql("DROP TABLE IF EXISTS furniture_configuration_shade")
    }

    /**
     * createId is true only when insert calls this, so created_at is set once from the current
     * time. update passes false, leaving the stored created_at untouched. The ids that can be
     * absent (predefined origin, theme, assembly theme, variant) are stored as null rather than
     * skipped.
     */
    fun toContentValues(c: Configuration, createId: Boolean): TypedContentValues {
        val values = TypedContentValues()
        values.putLong("furniture_id", c.furniture().id())

        val catalogId: Long? = c.predefinedProjectOrigin?.id()
        values.putLong("predefined_project_origin_id", catalogId)
        if (createId) {
            values.putString("created_at", DateFormats.formatDbDate(Date()))
        }
        val transform = c.transformations()
        values.putFloat("position_x", transform.position.x)
        values.putFloat("position_y", transform.position.y)
        values.putFloat("position_z", transform.position.z)
        // The four rotation columns are filled from the transform's color r, g, b and a
        // components, in that order. fillRelations fills accessory rows the same way.
        values.putFloat("rotation_x", transform.color.r)
        values.putFloat("rotation_y", transform.color.g)
        values.putFloat("rotation_z", transform.color.b)
        values.putFloat("rotation_w", transform.color.a)
        // If no theme has been loaded, the safe call stores null. A loaded theme of another type
        // would make the cast throw ClassCastException.
        values.putLong("theme_id", (c.themeInstance().lastLoadedTheme() as Theme?)?.id())
        values.putLong(
            "assembly_theme_id",
            (c.assemblyThemeInstance().lastLoadedTheme() as AssemblyTheme?)?.id()
        )
        values.putLong("variant_id", c.furniture().currentVariant()?.id())
        // Parametric data is read only when hasParametricInformation() says it exists. Otherwise
        // all six param_ columns get null, for example a configuration without parametric data
        // stores null in param_type through param_width.
        val parametricInformation = if (c.hasParametricInformation()) {
            c.parametricInformation()
        } else {
            null
        }
        values.putString("param_type", parametricInformation?.type?.serverValue())
        values.putInteger("param_count", parametricInformation?.doorPanelCount)
        values.putInteger("param_door_width", parametricInformation?.fixedIndividualDoorWidth)
        values.putFloat("param_depth", parametricInformation?.depth)
        values.putFloat("param_height", parametricInformation?.height)
        values.putFloat("param_width", parametricInformation?.width)
        return values
    }

    /**
     * Two insertAll calls run in sequence. The first writes the main row and yields its generated
     * id. That id is set on config and then passed to fillRelations, so every accessory and shade
     * row references the new parent.
     */
    override fun insert(config: Configuration): Long {
        val contentValues = mutableListOf<TypedContentValues>()
        val insertArray = mutableListOf<TableValues>()
        contentValues.add(toContentValues(config, true))
        insertArray.add(TableValues("furniture_configuration", contentValues))
        // insertArray holds one table with one row, so element 0 of the result is the new _id. It
        // is read as a Number and widened to Long.
        val configurationId = (database().insertAll(insertArray)[0] as Number).toLong()
        config.setId(configurationId)
        val deepInsertArray = mutableListOf<TableValues>()
        fillRelations(deepInsertArray, config, configurationId)
        database().insertAll(deepInsertArray)
        return configurationId
    }

    /**
     * Returns every shade row of one configuration, with configuration_id used only as the filter.
     * The eight DataTypes follow the select order: three LONG ids, material_ids as STRING,
     * parent_id as LONG, opaque and rotated as BOOLEAN and rotation_offset as FLOAT.
     */
    override fun load(configurationId: Long): DbRow {
        val builder = QueryBuilder(250)
        builder.select(
            "furniture_configuration_shade",
            true,
            "relationship_id",
            "shade_id",
            "zone_id",
            "material_ids",
            "parent_id",
            "opaque",
            "rotated",
            "rotation_offset"
        ).from("furniture_configuration_shade").whereLongEqual("furniture_configuration_shade", "configuration_id", configurationId)
        return database().query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.BOOLEAN,
            TypedCursor.DataType.FLOAT
        )
    }

    /**
     * Returns every accessory row of one configuration. The 14 DataTypes follow the select order:
     * four LONG ids, the two location strings, level as LONG and then the seven FLOAT transform
     * values.
     */
    override fun loadOrNull(configurationId: Long): DbRow {
        val builder = QueryBuilder(150)
        builder.select(
            "furniture_configuration_accessory",
            true,
            "relationship_id",
            "accessory_id",
            "parent_id",
            "location_id",
            "location_internal_id",
            "location_internal_id_suffix",
            "level",
            "position_x",
            "position_y",
            "position_z",
            "rotation_x",
            "rotation_y",
            "rotation_z",
            "rotation_w"
        ).from("furniture_configuration_accessory").whereLongEqual("furniture_configuration_accessory", "configuration_id", configurationId)
        return database().query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT
        )
    }

    /**
     * Reads the single main row whose _id matches. Its 20 DataTypes follow the table's column
     * order from createTables, not a select list.
     */
    override fun readRow(configurationId: Long): DbRow {
        val builder = QueryBuilder(100)
        builder.select("furniture_configuration", true)
            .from("furniture_configuration")
            .whereLongEqual(
                "furniture_configuration",
                "_id",
                configurationId
            )
        return database().query(
            builder.toString(),
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.LONG,
            TypedCursor.DataType.STRING,
            TypedCursor.DataType.INT,
            TypedCursor.DataType.INT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT,
            TypedCursor.DataType.FLOAT
        )
    }

    /**
     * The id must be above -1, which insert guarantees by calling setId. Children are replaced,
     * not merged: all accessory and shade rows of the configuration are deleted, the main row is
     * rewritten without created_at, and the current children are inserted again. For example, a
     * configuration that had 3 accessories and now has 2 loses 3 rows and gains 2 rows, each with
     * a new _id.
     */
    override fun update(config: Configuration) {
        if (config.id > -1) {
            val configurationId = config.id
            database().delete("furniture_configuration_accessory", QueryBuilder.utils.equalsLong("furniture_configuration_accessory", "configuration_id", configurationId))
            database().delete(
                "furniture_configuration_shade",
                QueryBuilder.utils.equalsLong(
                    "furniture_configuration_shade",
                    "configuration_id",
                    configurationId
                )
            )
            val contentValues = mutableListOf<TypedContentValues>()
            val insertArray = mutableListOf<TableValues>()
            contentValues.add(toContentValues(config, false))
            insertArray.add(TableValues("furniture_configuration", contentValues))
            // The equalsLong condition on _id limits the update to this configuration's row.
            database().updateAll(
                insertArray,
                QueryBuilder.utils.equalsLong(
                    "furniture_configuration",
                    "_id",
                    config.id
                )
            )
            val deepInsertArray = mutableListOf<TableValues>()
            fillRelations(deepInsertArray, config, config.id)
            database().insertAll(deepInsertArray)
        } else {
            throw IllegalArgumentException("Cannot update a configuration without knowing its id")
        }
    }

    // Deletes the configuration row and reports whether anything was removed
    override fun exists(configurationId: Long): Boolean {
        var deleted = false
        // The delete runs inside runInTransaction, and its result is kept in deleted so it can be
        // returned after the block. For example, an id with a stored row deletes 1 row and gives
        // true, while an unknown id deletes 0 rows and gives false.
        runInTransaction {
            deleted = database().delete(
                "furniture_configuration",
                QueryBuilder.utils.equalsLong(
                    "furniture_configuration",
                    "_id",
                    configurationId
                )
            ) > 0
        }
        return deleted
    }

    /**
     * Appends exactly two TableValues to recipientArray, accessories first and shades second, even
     * when either list is empty. configurationId is passed in because insert and update call this
     * only after the parent row's id is known.
     */
    fun fillRelations(
        recipientArray: MutableCollection<TableValues>,
        configuration: Configuration,
        configurationId: Long
    ) {
        val accessoryValues = mutableListOf<TypedContentValues>()
        // Only the map's values are used; each accessory becomes one row holding its relationship
        // id, parent, compatibility target, anchor location and level.
        for ((_, accessory) in configuration.accessories()) {
            val iv = TypedContentValues()
            iv.putLong("relationship_id", accessory.relationship().id())
            iv.putLong("configuration_id", configurationId)
            iv.putLong("parent_id", accessory.relationship().location().parentId)
            iv.putLong("accessory_id", accessory.id())
            iv.putLong("location_id", accessory.relationship().compatibility().targetId)
            // The first location target, taken as an anchor, supplies both location_internal_id
            // and its suffix.
            val location = accessory.relationship().location().firstTargetAsAnchor()
            iv.putString("location_internal_id", location.targetForCompatibility())
            iv.putString("location_internal_id_suffix", location.suffix())
            iv.putLong("level", accessory.relationship().location().level)

            val transform = accessory.transformations()
            iv.putFloat("position_x", transform.position.x)
            iv.putFloat("position_y", transform.position.y)
            iv.putFloat("position_z", transform.position.z)
            iv.putFloat("rotation_x", transform.color.r)
            iv.putFloat("rotation_y", transform.color.g)
            iv.putFloat("rotation_z", transform.color.b)
            iv.putFloat("rotation_w", transform.color.a)
            accessoryValues.add(iv)
        }
        recipientArray.add(TableValues("furniture_configuration_accessory", accessoryValues))

        val shadeValues = mutableListOf<TypedContentValues>()
        // opaque and rotated are not read from the shade. They come from the configuration's
        // instance state for the part instance's parent id, and rotation_offset is computed by the
        // configuration for each shade.
        for ((partInstance, shade) in configuration.shades()) {
            val instanceState = configuration.instanceState(partInstance.location().parentId)
            val iv = TypedContentValues()
            iv.putLong("relationship_id", shade.relationship().id())
            iv.putLong("configuration_id", configurationId)
            iv.putLong("shade_id", shade.id())
            iv.putLong("zone_id", shade.relationship().compatibility().targetId)
            // The list of material targets is turned into one string so it fits the single
            // material_ids TEXT column.
            iv.putString(
                "material_ids",
                Zone.materialIdsToString(shade.relationship().location().targetsFor3D)
            )
            iv.putLong("parent_id", shade.relationship().location().parentId)
            iv.putBoolean("opaque", instanceState.isOpaque)
            iv.putBoolean("rotated", instanceState.isRotated)
            iv.putFloat(
                "rotation_offset",
                configuration.rotationOffset(shade)
            )
            shadeValues.add(iv)
        }
        recipientArray.add(TableValues("furniture_configuration_shade", shadeValues))
    }
}
