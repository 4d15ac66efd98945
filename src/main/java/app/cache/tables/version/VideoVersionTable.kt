/*
 * Supplies the create and index SQL for video_versions through the shared VersionTableSql builder.
 */
package app.cache.tables.version

object VideoVersionTable
{
    @JvmField
    val createSql = VersionTableSql.createTable("video_versions")

    @JvmField
    val indexSql = VersionTableSql.createIndexes("video_versions")
}
