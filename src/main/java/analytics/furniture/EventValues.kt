/*
 * Map helper that keeps a key present only while it has a value.
 */
package analytics.furniture

/**
 * Puts [value] under [key] in an event's attributes or timings, or removes [key] when [value] is
 * null, as EventData.setCategory and setAction do.
 */
fun <V> MutableMap<String, V>.whenValueOrDelete(key: String, value: V?) {
    // A null value also drops any earlier entry under the key.
    if (value == null) {
        remove(key)
    } else {
        put(key, value)
    }
}
