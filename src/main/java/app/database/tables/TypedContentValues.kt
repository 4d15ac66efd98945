/*
 * Collects one row's column values in a separate map per value type, so a writer can bind each by
 * its type. A put replaces an earlier value for the key only within that type, null is kept as an
 * explicit entry, and the same key can sit in two maps at once.
 */
package app.database.tables

class TypedContentValues {
    val integers = mutableMapOf<String, Int?>()
    val booleans = mutableMapOf<String, Boolean?>()
    val doubles = mutableMapOf<String, Double?>()
    val floats = mutableMapOf<String, Float?>()
    val longs = mutableMapOf<String, Long?>()
    val strings = mutableMapOf<String, String?>()

    fun putInteger(key: String, value: Int?) { integers[key] = value }
    fun putBoolean(key: String, value: Boolean?) { booleans[key] = value }
    fun putDouble(key: String, value: Double?) { doubles[key] = value }
    fun putFloat(key: String, value: Float?) { floats[key] = value }
    fun putLong(key: String, value: Long?) { longs[key] = value }
    fun putString(key: String, value: String?) { strings[key] = value }
}
