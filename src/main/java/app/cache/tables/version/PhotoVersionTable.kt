/*
 * Supplies the create and index SQL for photo_versions through the shared VersionTableSql builder.
 */
package app.cache.tables.version

object PhotoVersionTable
{
    @JvmField
    val createSql = VersionTableSql.createTable("photo_versions")

    @JvmField
    val indexSql = VersionTableSql.createIndexes("photo_versions")
}
