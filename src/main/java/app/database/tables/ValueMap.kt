/*
 * Wraps a string-keyed map of JSON-like values with typed getters. With doConvert set, init
 * rewrites numbers and booleans to BigDecimal inside the given map, so numeric and boolean getters
 * all read through getBigDecimal, while text stays text and is parsed on read.
 */
package app.database.tables

import java.io.Serializable
import java.math.BigDecimal

class ValueMap(
    values: Map<String, Any?>,
    doConvert: Boolean
) : Serializable {
    /**
     * This is the map passed in, not a copy, so the conversion in init changes the caller's map
     * too.
     */
    val values: Map<String, Any?> = values

    init {
        if (doConvert) convertValue(values)
    }

    /**
     * Text is parsed as a double and gives null when it isn't numeric; any other value must
     * already be a BigDecimal or null, as conversion makes it, or the cast throws.
     */
    fun getBigDecimal(id: String?): BigDecimal? = when (val value = values[id]) {
        is CharSequence -> value.toString().toDoubleOrNull()?.let { BigDecimal(it) }
        else -> (value as BigDecimal?)
    }

    fun getBoolean(id: String): Boolean = getBooleanOr(id, false)

    /**
     * A value whose integer part is non-zero is true, so 1 or "2" give true while 0.5 truncates to
     * 0 and gives false; absent or non-numeric text gives the default.
     */
    fun getBooleanOr(id: String, defaultValue: Boolean): Boolean = getBigDecimal(id)?.let {
        it.toInt() != 0
    } ?: defaultValue

    fun getDoubleOrNull(id: String): Double? = getBigDecimal(id)?.toDouble()

    fun getDouble(id: String): Double = getDoubleOrNull(id) ?: 0.0

    fun getFloatOrNull(id: String): Float? = getBigDecimal(id)?.toFloat()

    fun getLongOrNull(id: String): Long? = getBigDecimal(id)?.toLong()

    fun getLong(id: String): Long = getLongOrNull(id) ?: 0L

    fun <T> getMap(id: String): MutableMap<String, T> = values[id] as MutableMap<String, T>?
        ?: mutableMapOf()

    fun getMapList(id: String): List<MutableMap<String, Any?>> = values[id]
        as List<MutableMap<String, Any?>>? ?: emptyList()

    /**
     * Non-string values are rendered with toString, so a converted 3 reads as "3"; blank text is
     * returned as is.
     */
    fun getStringOrNull(id: String?): String? {
        val value = values[id]
        return when {
            value == null -> null
            value is String -> value
            else -> value.toString()
        }
    }

    fun getStringList(id: String): List<String> = values[id] as List<String>? ?: emptyList()

    /** The JSON number array under [id] (numbers are BigDecimal once converted), null when absent. */
    fun getArrayOrNull(id: String): List<BigDecimal>? = values[id] as List<BigDecimal>?

    fun getStringOrEmpty(id: String): String = getStringOr(id, "")

    fun getNonBlankString(id: String): String? = getStringOrNull(id)?.let {
        when {
            it.isBlank() -> null
            else -> it
        }
    }

    /**
     * Unlike getStringOrNull, blank text counts as missing here and yields the default.
     */
    fun getStringOr(id: String, defaultValue: String): String {
        val value = getStringOrNull(id)
        return when {
            value == null || value.isBlank() -> defaultValue
            else -> value
        }
    }

    fun hasKey(key: String): Boolean = values.containsKey(key)

    /**
     * Numbers become BigDecimal of their double value, booleans become 1 or 0, lists are rebuilt
     * element by element and maps are rewritten in place; any other type throws.
     */
    private fun convertValue(toConvert: Any?): Any? = when (toConvert) {
        null, is CharSequence -> toConvert
        is Number -> BigDecimal(toConvert.toDouble())
        is Boolean -> BigDecimal(if (toConvert) 1 else 0)
        is List<*> -> toConvert.map(this::convertValue)
        is Map<*, *> -> {
            val mapValue = toConvert as MutableMap<Any?, Any?>
            mapValue.forEach { (key, value) ->
                mapValue[key] = convertValue(value)
            }
            mapValue
        }
        else -> throw IllegalArgumentException(
            "Unknown toConvert type : ${toConvert.javaClass.simpleName}"
        )
    }
}
