/*
 * Supplies the create and index SQL for accessory_location from the shared AccessoryTableSql
 * builder.
 */
package app.cache.tables.accessory.common

object AccessoryLocationTable
{
    @JvmField
    val createSql = AccessoryTableSql.createTable("accessory_location")

    @JvmField
    val indexSql = AccessoryTableSql.createIndexes("accessory_location")
}
