/*
 * Supplies the create and index SQL for accessory_zone from the shared AccessoryTableSql builder.
 */
package app.cache.tables.accessory.common

object AccessoryZoneTable
{
    @JvmField
    val createSql = AccessoryTableSql.createTable("accessory_zone")

    @JvmField
    val indexSql = AccessoryTableSql.createIndexes("accessory_zone")
}
