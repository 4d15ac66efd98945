/*
 * Keeps content in values and key recency in accessOrder, an access-ordered LinkedHashMap; every
 * read or write touches accessOrder, so its eldest key is the least recently used.
 */
package app.util

class LruCache<KEY, CONTENT>(val capacity: Int) {

    // Access-ordered keys; evicting the eldest one also drops its cached content
    val accessOrder = object : LinkedHashMap<KEY, Boolean>(capacity, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<KEY, Boolean>): Boolean {
            // Runs after each insert into accessOrder; with capacity 2, a third key raises size to
            // 3 and drops the eldest key.
            val toDelete = size > capacity
            if (toDelete) {
                val key = eldest.key
                this@LruCache.values.remove(key)
            }
            return toDelete
        }
    }

    val values = mutableMapOf<KEY, CONTENT>()

    fun clear() {
        accessOrder.clear()
        values.clear()
    }

    fun get2(key: KEY): CONTENT? {
        // Reading an access-ordered map moves the key to its newest end; the result itself is
        // unused.
        accessOrder[key]
        return values[key]
    }

    fun getOrLoad(key: KEY, loader: () -> CONTENT): CONTENT {
        if (values.containsKey(key)) {
            accessOrder[key]
            return values[key] as CONTENT
        } else {
            val loaded = loader()
            values[key] = loaded
            accessOrder[key] = true
            return loaded
        }
    }

    fun remove(key: KEY) {
        accessOrder.remove(key)
        values.remove(key)
    }

    fun put(key: KEY, content: CONTENT) {
        values[key] = content
        accessOrder[key] = true
    }

}
