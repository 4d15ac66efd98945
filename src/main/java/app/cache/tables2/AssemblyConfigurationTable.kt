/*
 * Caches assembly configuration rows in the assembly_configuration table. sendCall runs each
 * incoming value map through AssemblyConfigurationMapper, which yields a one-row TableValues.
 * create builds the table and its two ascending indexes, and prepareTable either drops the table
 * or deletes from it. The table name is written out literally in tableName, every SQL string and
 * the mapper, so a rename must touch all of them.
 */
package app.cache.tables2

import app.cache.database.DatabaseCache
import app.common.Pair2
import app.cache.tables2.CacheTable
import app.data.cached.DataLayerManager.DataLayerType
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

/**
 * The dataLayerType argument is never passed to the base class, which receives null.
 */
class AssemblyConfigurationTable(cacheManager: DatabaseCache, dataLayerType: DataLayerType?) :
    CacheTable(cacheManager, null)
{
    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun sendCall(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableValues>
    {
        // Each input map becomes one TableValues. An exception thrown by the mapper reaches
        // subscribers as the Flowable's error signal.
        return content.map(AssemblyConfigurationMapper)
    }

    override val tableName: String get() = "assembly_configuration"

    /**
     * The table must exist before the two CREATE INDEX statements that name it. None of the three
     * statements uses IF NOT EXISTS, so running create on an existing table fails.
     */
    override fun create()
    {
        database.execSql(
                "CREATE TABLE assembly_configuration (_id INTEGER PRIMARY KEY," +
                "assembly_id INTEGER," +
                "location_id INTEGER," +
                "override BOOLEAN," +
                "filterable BOOLEAN," +
                "auto_apply_everywhere BOOLEAN," +
                "auto_add BOOLEAN," +
                "removable BOOLEAN," +
                "rotatable BOOLEAN," +
                "allow_parent_rotation BOOLEAN," +
                "allow_shade_panel BOOLEAN" +
                " )")

        database.execSql(
                "CREATE INDEX assembly_configuration_assembly_id_idx " +
                "ON assembly_configuration(assembly_id ASC)")

        database.execSql(
                "CREATE INDEX assembly_configuration_location_id_idx " +
                "ON assembly_configuration(location_id ASC)")
    }

    override fun prepareTable(dropTables: Boolean)
    {
        val database = database
        // When true, the table and its indexes are removed, and create must run again before use.
        // Otherwise delete is called with no condition, and the schema and indexes stay.
        if (dropTables)
        {
            database.execSql("DROP TABLE IF EXISTS assembly_configuration")
        }
        else
        {
            database.delete("assembly_configuration", null)
        }
    }

    /**
     * Turns one API value map into a single assembly_configuration row. The object holds no state,
     * so one instance serves every stream.
     */
    object AssemblyConfigurationMapper : Function<ValueMap, TableValues>
    {
        @Throws(Exception::class)
        override fun apply(option: ValueMap): TableValues
        {
            val options: MutableList<TypedContentValues> = mutableListOf()
            val tableValues = TypedContentValues()

            // The ids are read as nullable longs, so a missing id, accessorization_assembly_id or
            // accessorization_location_id reaches putLong as null instead of failing here.
            tableValues.putLong("_id", option.getLongOrNull("id"))
            tableValues.putLong(
                    "assembly_id",
                    option.getLongOrNull("accessorization_assembly_id"))
            tableValues.putLong(
                    "location_id",
                    option.getLongOrNull("accessorization_location_id"))
            // Most source keys keep their names, but two are renamed: deletable fills removable,
            // and follow_rotation fills allow_parent_rotation.
            tableValues.putBoolean("override", option.getBoolean("override"))
            tableValues.putBoolean("filterable", option.getBoolean("filterable"))
            tableValues.putBoolean("auto_apply_everywhere", option.getBoolean("auto_apply_everywhere"))
            tableValues.putBoolean("auto_add", option.getBoolean("auto_add"))
            tableValues.putBoolean("removable", option.getBoolean("deletable"))
            tableValues.putBoolean("rotatable", option.getBoolean("rotatable"))
            tableValues.putBoolean("allow_parent_rotation", option.getBoolean("follow_rotation"))
            tableValues.putBoolean("allow_shade_panel", option.getBoolean("allow_shade_panel"))
            // Exactly one row is added per input map; the list exists because TableValues takes a
            // list of rows.
            options.add(tableValues)

            // This name must match tableName, or the row is aimed at a different table.
            return TableValues("assembly_configuration", options)
        }
    }
}
