/*
 * Defines the shared base for tables kept in the local database cache, holding the cache manager
 * and an optional data layer type that subclasses use for SQL access and cleanup. Emptying a table
 * goes through the abstract prepareTable and is followed, in prepareAndRelease, by clearing the
 * linked data layer's cache. The network-facing LinkedTable members default to doing nothing, so
 * subclasses override only what they sync. TranslatedRow reads values from per-language
 * translation maps with a fallback to the untranslated data, and the companion offers a text
 * normalizer for matching.
 */
package app.cache.tables2

import app.core.common.data.database.DatabaseImplementation
import app.database.tables.ValueMap
import app.cache.database.DatabaseCache
import app.cache.database.LinkedTable
import app.common.StringUtils
import app.data.cached.DataLayerManager
import app.data.cached.DataLayerManager.DataLayerType
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.Serializable
import java.util.Locale

/**
 * Base class of the tables cached in the local database.
 */
abstract class CacheTable(
    val cacheManager: DatabaseCache,
    val dataLayerType: DataLayerType?
) : LinkedTable {

    /**
     * Subclasses may override this to report a different version; the base default applies to
     * every table that does not.
     */
    open fun getSchemaVersion(): Int = 134

    /**
     * Null by default; subclasses may override it to supply an alias.
     */
    open val tableAlias: String?
        get() = null

    // ------------------------------------- FOR SQL -------------------------------------

    abstract fun prepareTable(drop: Boolean)


    /** Runs [action] through the [cacheManager]. */
    fun runCached(action: () -> Unit) {
        // Any caller-side work that must go through the cache manager's own execution path should
        // use this rather than calling the database directly.
        cacheManager.run(action)
    }

    /**
     * The !! makes any access fail with a NullPointerException while the cache manager has no
     * implementation, so SQL helpers must only run after one is set.
     */
    val database: DatabaseImplementation
        get() = cacheManager.implementation!!

    /** Empties the table, keeping it. */
    open fun emptyTable() {
        // Passing false keeps the schema, so subclasses are expected to delete rows rather than
        // drop the table in that branch.
        prepareTable(drop = false)
    }

    /** Releases the data layer this table belongs to, if any. */
    open fun closeDataLayer() {
        // Does nothing when the table has no data layer type; otherwise the !! requires
        // DataLayerManager to be initialised first.
        dataLayerType?.let { DataLayerManager.instance!!.getDataLayer(it).clearCache() }
    }

    /** Unless [closeImplementation] is set, empties the table and releases its data layer. */
    open fun prepareAndRelease(drop: Boolean, closeImplementation: Boolean) {
        // When closeImplementation is true nothing happens here; otherwise rows are emptied before
        // the data layer cache is cleared, so readers of that layer do not keep stale rows.
        if (!closeImplementation) {
            prepareTable(false)
            closeDataLayer()
        }
    }

    /**
     * Completes at once with no work; tables that fetch from the server override it.
     */
    override fun fetch(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<DatabaseCache.CacheType, Boolean>
    ): Completable = Completable.complete()

    /**
     * No files are tied to deleted documents by default, so the list is empty.
     */
    override fun getFiles(deletedDocuments: List<Long>): List<File> = listOf()

    /**
     * Completes at once; only overriding tables take part in synchronisation.
     */
    override fun synchronize(
        apiMode: ApiMode,
        includeDependances: Boolean,
        serverDiffConfiguration: Map<DatabaseCache.CacheType, Boolean>
    ): Completable = Completable.complete()

    /**
     * Wraps one item's data with the caller's language choice, so each getter returns the value
     * from the best language map that holds the requested key. Getters store the key in
     * keyToSearch before reading preferredItemData, so that property must not be read before a
     * getter has run, or lateinit throws UninitializedPropertyAccessException.
     */
    class TranslatedRow(
        val translationChoice: TranslationChoice,
        val itemData: ValueMap
    ) : Serializable {
        /** Key of the current lookup, used to pick the language holding it. */
        lateinit var keyToSearch: String

        // Built once on first use from the item's "translations" entry and reused for every later
        // lookup.
        val translationsData: ValueMap by lazy {
            ValueMap(itemData.getMap("translations"), false)
        }

        // One ValueMap per language code found in translationsData, built once so repeated lookups
        // do not rewrap the same map.
        private val translationsByLang: Map<String, ValueMap> by lazy {
            mutableMapOf<String, ValueMap>()
                .apply {
                    translationsData.values.keys.forEach { langCode ->
                        put(
                            langCode,
                            ValueMap(translationsData.getMap(langCode), false)
                        )
                    }
                }
        }

        /** Look for data using [keyToSearch]. */
        val preferredItemData: ValueMap?
            get() {
                // The preferred language wins only if its map contains the key; for example, if
                // the preferred map lacks "title" but the fallback one has it, the fallback
                // language is chosen.
                val preferredDataKey = when {
                    translationChoice.hasPreferredLanguage() && (
                        translationsData.getMap<Any>(translationChoice.preferredLanguage())
                            .containsKey(keyToSearch)
                        ) -> translationChoice.preferredLanguage()
                    translationChoice.hasFallbackLanguage() && (
                        translationsData.getMap<Any>(translationChoice.fallbackLanguage())
                            .containsKey(keyToSearch)
                        ) -> translationChoice.fallbackLanguage()
                    else -> null
                }

                // With no language holding the key, the untranslated item data is used, so plain
                // fields outside translations still resolve.
                return if (preferredDataKey != null) {
                    translationsByLang[preferredDataKey]
                } else {
                    itemData // else, maybe data without translations
                }
            }

        /**
         * Looks to access [key] in translated data, for the preferred lang if it has data, then falls back to
         * the fallback lang data, and then to the outer, main data.
         */
        fun getDouble(key: String): Double {
            keyToSearch = key
            // A missing value gives 0.0, so callers that must tell zero from absence should use
            // getDoubleOrNull.
            return preferredItemData?.getDouble(key) ?: 0.0
        }

        /** Same as [getDouble], but returns null if the data is missing. */
        fun getDoubleOrNull(key: String): Double? {
            keyToSearch = key
            return preferredItemData?.getDoubleOrNull(key)
        }

        /**
         * Looks to access [key] in translated data, for the preferred lang if it has data, then falls back to
         * the fallback lang data, and then to the outer, main data.
         */
        fun getString(key: String): String {
            keyToSearch = key
            // A missing key or data yields an empty string rather than null.
            return preferredItemData?.getStringOrEmpty(key).orEmpty()
        }

        /** Same as [getString], but returns null if the data is missing. */
        fun getStringOrNull(key: String): String? {
            keyToSearch = key
            // Blank strings also come back as null here, matching getNonBlankString.
            return preferredItemData?.getNonBlankString(key)
        }
    }

    companion object {
        /**
         * Lowercases the text and replaces accented and special characters with plain ones.
         */
        fun String?.normalize(): String? {
            // The builder is created only when a character needs replacing, so strings with
            // nothing to map return the lowercased text without an extra copy.
            var builder: StringBuilder? = null
            var normalized: String? = null
            if (this != null) {
                normalized = this.lowercase(Locale.ENGLISH)
                if (normalized.isNotEmpty()) {
                    // The map is shared through StringUtils and filled only while empty, so its
                    // entries are set once per process and reused by every call.
                    val extraChars = StringUtils.charMap
                    // Filled on first use
                    if (extraChars.isEmpty()) {
                        extraChars['\u00c0'] = 'A'
                        extraChars['\u00c1'] = 'A'
                        extraChars['\u00c2'] = 'A'
                        extraChars['\u00c3'] = 'A'
                        extraChars['\u00c4'] = 'A'
                        extraChars['\u00c8'] = 'E'
                        extraChars['\u00c9'] = 'E'
                        extraChars['\u00ca'] = 'E'
                        extraChars['\u00cb'] = 'E'
                        extraChars['\u00cd'] = 'I'
                        extraChars['\u00cc'] = 'I'
                        extraChars['\u00ce'] = 'I'
                        extraChars['\u00cf'] = 'I'
                        extraChars['\u00d9'] = 'U'
                        extraChars['\u00da'] = 'U'
                        extraChars['\u00db'] = 'U'
                        extraChars['\u00dc'] = 'U'
                        extraChars['\u00d2'] = 'O'
                        extraChars['\u00d3'] = 'O'
                        extraChars['\u00d4'] = 'O'
                        extraChars['\u00d5'] = 'O'
                        extraChars['\u00d6'] = 'O'
                        extraChars['\u00d1'] = 'N'
                        extraChars['\u00c7'] = 'C'
                        extraChars['\u00aa'] = 'A'
                        extraChars['\u00ba'] = 'O'
                        extraChars['\u00a7'] = 'S'
                        extraChars['\u00b3'] = '3'
                        extraChars['\u00b2'] = '2'
                        extraChars['\u00b9'] = '1'
                        extraChars['\u00e0'] = 'a'
                        extraChars['\u00e1'] = 'a'
                        extraChars['\u00e2'] = 'a'
                        extraChars['\u00e3'] = 'a'
                        extraChars['\u00e4'] = 'a'
                        extraChars['\u00e8'] = 'e'
                        extraChars['\u00e9'] = 'e'
                        extraChars['\u00ea'] = 'e'
                        extraChars['\u00eb'] = 'e'
                        extraChars['\u00ed'] = 'i'
                        extraChars['\u00ec'] = 'i'
                        extraChars['\u00ee'] = 'i'
                        extraChars['\u00ef'] = 'i'
                        extraChars['\u00f9'] = 'u'
                        extraChars['\u00fa'] = 'u'
                        extraChars['\u00fb'] = 'u'
                        extraChars['\u00fc'] = 'u'
                        extraChars['\u00f2'] = 'o'
                        extraChars['\u00f3'] = 'o'
                        extraChars['\u00f4'] = 'o'
                        extraChars['\u00f5'] = 'o'
                        extraChars['\u00f6'] = 'o'
                        extraChars['\u00f1'] = 'n'
                        extraChars['\u00e7'] = 'c'
                    }
                    // Each character is checked against the map; for a mapped character at index
                    // 2, the builder is created from the lowercased text and that one position is
                    // overwritten.
                    for (index in normalized.indices) {
                        val replacement = extraChars[normalized[index]]
                        if (replacement != null) {
                            if (builder == null) {
                                builder = StringBuilder(normalized)
                            }
                            builder.setCharAt(index, replacement)
                        }
                    }
                    if (builder != null) {
                        normalized = builder.toString()
                    }
                }
            }
            // Null input returns null and an empty string returns the empty lowercased string
            // unchanged.
            return normalized
        }
    }
}
