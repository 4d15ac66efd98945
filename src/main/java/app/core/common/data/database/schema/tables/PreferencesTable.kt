/*
 * Builds the CREATE statement for the preferences table, with a unique key column whose conflicts
 * abort the write. Each field's string is built once, on first read.
 */
package app.core.common.data.database.schema.tables

import com.google.common.base.Joiner

object PreferencesTable {
    val CREATE_TABLE_SQL by lazy(PreferencesTableSql.CURRENT)
    val CREATE_TABLE_SQL_LEGACY by lazy(PreferencesTableSql.LEGACY)

    /**
     * Works as the lazy initializer because it implements Function0<String>, so invoke runs only
     * when its field is first read.
     */
    private class PreferencesTableSql(val version: Int) : Function0<String> {
        override operator fun invoke(): kotlin.String {
            // Yields " UNIQUE (key) ON CONFLICT ABORT ", so an insert repeating an existing key
            // fails instead of adding a row.
            val onConflict = Joiner.on(',')
                .appendTo(StringBuilder(" UNIQUE ("), arrayOf("key").asList())
                .append(") ON CONFLICT ABORT ")
                .toString()
            // The two statements differ only in the space before the column list, and every
            // version other than 0 takes the else branch.
            return when (version) {
                0 -> "CREATE TABLE preferences (_id INTEGER PRIMARY KEY," +
                        "key INTEGER,value TEXT," +
                        onConflict + " )"
                else -> "CREATE TABLE preferences(_id INTEGER PRIMARY KEY," +
                        "key INTEGER,value TEXT," +
                        onConflict + " )"
            }
        }

        companion object {
            val CURRENT = PreferencesTableSql(0)
            val LEGACY = PreferencesTableSql(1)
        }
    }
}
