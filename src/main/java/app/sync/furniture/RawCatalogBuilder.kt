/*
 * Holds the shared state and helpers behind the catalog staging rows and the furniture search
 * bodies. CatalogRawMapper calls addFamilyRows for each family while holding the lock.
 * addFamilyRows gets each node's tag and generated id from parseTagId, builds the ';'-joined tag
 * paths of leaf subcategories with collectCategoryKeys and appendCategoryId, and writes its rows
 * through newRawRow. CategoryTreeMapper later passes those paths to buildSearchQuery, which wraps
 * them in the fixed JSON fragments held here.
 */
package app.sync.furniture

import app.common.CommonUtils
import app.common.Pair2
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap

/**
 * Builds raw staging rows and furniture search queries for the catalog sync.
 */
object RawCatalogBuilder {
    /**
     * CatalogRawMapper reads and post-increments this inside synchronized(lock). It keeps counting
     * across calls for the life of the object.
     */
    var rowCounter: Int = 0

    /**
     * Monitor that CatalogRawMapper uses to serialise the counter update and the row building.
     */
    val lock = Any()

    /**
     * Appended right after the quoted terms. It closes the terms clause and the must list, then
     * opens a filter with conditions on product type, is_deleted false and availability 1. The 950
     * is only the builder's initial capacity.
     */
    val filterTail = buildString(950) {
        append("]}}],\"filter\":[{\"bool\":{\"must\":[{\"type\":{\"value\":\"bm_product\"}")
        append("},{\"term\":{\"is_deleted\":false}},{\"term\":{\"availability\":1}}")
    }

    /**
     * Opens an extra must term on closed_tags_id. buildSearchQuery places the family tag between
     * this and closedTagsSuffix.
     */
    val closedTagsPrefix = buildString(950) {
        append(",{\"bool\":{\"must\":[{\"term\":{\"closed_tags_id\":\"")
    }

    val closedTagsSuffix = "\"}}]}}"

    /**
     * Always appended last. It adds distribution conditions and date_start/date_end range
     * conditions, then ends the body with the closing brackets, so it must stay after the other
     * fragments.
     */
    val categoryFilterTail = buildString(950) {
        append(",{\"bool\":{\"")
        append("should\":[{\"bool\":{\"must\":{\"nested\":{\"path\":\"application_distributions_")
        append("data.application_distributions\",\"score_mode\":\"none\",\"query\":{\"bool\":{\"")
        append("must\":[{\"term\":{\"application_distributions_data.application_distributions.di")
        append("stribution_id\":\"DISTRIBUTION_ID\"}},{\"range\":{\"application_distributions_data.applic")
        append("ation_distributions.date_start\":{\"lte\":\"now/h\"}}},{\"range\":{\"application")
        append("_distributions_data.application_distributions.date_end\":{\"gt\":\"now/h\"}}}]}}")
        append("}},\"must_not\":[{\"exists\":{\"field\":\"date_start\"}},{\"exists\":{\"field\":")
        append("\"date_end\"}}]}},{\"bool\":{\"must\":[{\"nested\":{\"path\":\"application_distr")
        append("ibutions_data.application_distributions\",\"score_mode\":\"none\",\"query\":{\"t")
        append("erm\":{\"application_distributions_data.application_distributions.distribution_i")
        append("d\":\"DISTRIBUTION_ID\"}}}},{\"exists\":{\"field\":\"date_start\"}},{\"exists\":{\"field")
        append("\":\"date_end\"}},{\"range\":{\"date_start\":{\"lte\":\"now/h\"}}},{\"range\":{")
        append("\"date_end\":{\"gt\":\"now/h\"}}}]}}]}}]}}]}}}")
    }

    /**
     * Builds one TempRawData row. Each argument goes to the column of the same name, nulls
     * included, so the caller decides what each slot means.
     */
    fun newRawRow(
        raw_long_1: Long,
        raw_long_2: Long?,
        raw_long_3: Long,
        raw_long_4: Long,
        raw_string_1: String?,
        raw_string_2: String?,
        raw_string_3: String?,
        raw_string_4: String?,
        raw_string_5: String?,
        raw_boolean_1: Boolean,
        raw_boolean_2: Boolean,
    ): TypedContentValues {
        val contentValues = TypedContentValues()
        contentValues.putLong(
            "raw_long_1",
            raw_long_1,
        )
        contentValues.putLong(
            "raw_long_2",
            raw_long_2,
        )
        contentValues.putLong(
            "raw_long_3",
            raw_long_3,
        )
        contentValues.putLong(
            "raw_long_4",
            raw_long_4,
        )
        contentValues.putString(
            "raw_string_1",
            raw_string_1,
        )
        contentValues.putString(
            "raw_string_2",
            raw_string_2,
        )
        contentValues.putString(
            "raw_string_3",
            raw_string_3,
        )
        contentValues.putString(
            "raw_string_4",
            raw_string_4,
        )
        contentValues.putString(
            "raw_string_5",
            raw_string_5,
        )
        contentValues.putBoolean(
            "raw_boolean_1",
            raw_boolean_1,
        )
        contentValues.putBoolean(
            "raw_boolean_2",
            raw_boolean_2,
        )
        return contentValues
    }

    /**
     * Builds the JSON body for one search. For example, ("7", "12", "7") gives the terms
     * ["12","7"], then filterTail, an extra closed_tags_id term for "7", and finally
     * categoryFilterTail.
     */
    fun buildSearchQuery(searchInfo: String?, vararg strings: String): String {
        val stringBuilder = StringBuilder(1100)
        stringBuilder.append("{\"query\":{\"bool\":{\"must\":[{\"terms\":{\"closed_tags_id\":[")
        var mIdx = 0
        for (s in strings) {
            stringBuilder.append('"')
            stringBuilder.append(s)
            stringBuilder.append('"')
            ++mIdx
            // A comma goes only between terms, never after the last one. With no strings, the
            // terms list is left empty.
            if (mIdx < strings.size) {
                stringBuilder.append(',')
            }
        }
        stringBuilder.append(filterTail)
        // The extra tag term is left out when searchInfo is null or empty.
        if (!searchInfo.isNullOrEmpty()) {
            stringBuilder.append(closedTagsPrefix)
            stringBuilder.append(searchInfo)
            stringBuilder.append(closedTagsSuffix)
        }
        stringBuilder.append(categoryFilterTail)
        return stringBuilder.toString()
    }

    /**
     * Adds a family row and rows for its child categories to [rawRows].
     */
    fun addFamilyRows(
        rawRows: MutableList<TypedContentValues>,
        family: Map<String, Any?>,
        catalogId: Long,
        top_category: Long,
        mainCategoryPosition: Long,
    ) {
        val m_mainCategory = ValueMap(family, false)
        val tagvalue = parseTagId(m_mainCategory)
        val mainCategoryTag: Long? = tagvalue.first
        val mainTagValue = mainCategoryTag?.toString()
        val mainCategoryIdentifier = tagvalue.second
        val mainCategoryName = m_mainCategory.getNonBlankString("familyName")
        val mainCategoryPicto = m_mainCategory.getNonBlankString("picto")
        // Stays false when the family has no categories key. The family row's raw_boolean_2 is its
        // negation.
        var hasCategories = false
        if (m_mainCategory.hasKey("categories")) {
            // Child positions restart at 0 in each family and follow the payload order.
            var position = 0
            val categories = m_mainCategory.getMapList("categories")
            hasCategories = true
            for (categoryEntry in categories) {
                val categoryName: String?
                val categoryIdentifier: Long
                val m_category = ValueMap(categoryEntry, false)
                val tagCategoryValue = parseTagId(m_category)
                // The category's own tag id as a string, or null when its tag is missing or not
                // numeric.
                val categoryTagValue = appendCategoryId(null, tagCategoryValue.first)
                val tagValue = tagCategoryValue.second
                categoryIdentifier = tagValue
                categoryName = m_category.getNonBlankString("categoryName")
                val s_category = mutableSetOf<String>()
                // Example: a category tagged 7 with two childless subcategories tagged 12 and 15
                // fills s_category with "12;7" and "15;7" and returns true. That gives tagName
                // "12;7:15;7". The set keeps insertion order and drops duplicate keys. Without
                // subcategory keys, tagName is just "7".
                val hasSubCategory = collectCategoryKeys(
                    keys = s_category,
                    cat = m_category,
                    relative = categoryTagValue,
                )
                val tagName = if (hasSubCategory)
                    s_category.joinToString(separator = ":")
                else
                    categoryTagValue

                // Child row: its id is the category's generated id and its parent is the family's
                // generated id. raw_string_1 holds the family tag and raw_string_2 the keys. The
                // name is stored twice, raw_boolean_1 is false and raw_boolean_2 is true.
                val allCategories = newRawRow(
                    categoryIdentifier,
                    mainCategoryIdentifier,
                    catalogId,
                    position.toLong(),
                    mainTagValue,
                    tagName,
                    categoryName,
                    categoryName,
                    null,
                    false,
                    true,
                )
                rawRows.add(allCategories)
                position++
            }
        }
        // The family row is added after its children. Its parent is the top row's id, its position
        // is the family index, and it carries the picto in raw_string_5.
        val mainCategory = newRawRow(
            mainCategoryIdentifier,
            top_category,
            catalogId,
            mainCategoryPosition,
            mainTagValue,
            null,
            mainCategoryName,
            mainCategoryName,
            mainCategoryPicto,
            true,
            !hasCategories,
        )
        rawRows.add(mainCategory)
    }

    /**
     * Adds the compound tag keys of the leaf categories below [cat] to [keys];
     * returns true if any key was added at this level.
     */
    fun collectCategoryKeys(keys: MutableSet<String>, cat: ValueMap, relative: String?): Boolean {
        // Set only when a key is added at this level. A subcategory whose own descendants produced
        // keys adds nothing here.
        var hasCustomSubCategory = false
        if (cat.hasKey("categories")) {
            for (s in cat.getMapList("categories")) {
                val subCategory = ValueMap(s, false)
                val tagvalue = parseTagId(subCategory)
                val newRevelant = appendCategoryId(relative, tagvalue.first)
                // Recursion runs first. A subcategory that added no keys below it counts as a leaf
                // and contributes its full path.
                if (!collectCategoryKeys(keys, subCategory, newRevelant)) {
                    keys.add(newRevelant!!)
                    hasCustomSubCategory = true
                }
            }
        }
        return hasCustomSubCategory
    }

    /**
     * Builds one compound tag id such as `childId;parentId`.
     */
    fun appendCategoryId(mainTag: String?, newTag: Long?): String? {
        // Examples: ("7", 12) gives "12;7"; ("7", null) gives "7"; (null, 12) gives "12"; (null,
        // null) gives null.
        val append_id = newTag?.toString()
        return mainTag?.let {
            append_id?.let { "$it;$mainTag" }
                ?: mainTag
        } ?: append_id
    }

    fun parseTagId(cat: ValueMap): Pair2<Long?, Long> {
        // "tag" takes priority over "tags", and from the list only the first entry is used.
        val mainTag: String? = when {
            cat.hasKey("tag") -> cat.getNonBlankString("tag")
            cat.hasKey("tags") -> cat.getStringList("tags").firstOrNull()
            else -> null
        }
        // Only the part before the first ';' counts, so "12;7" yields 12. Text that is not a
        // number yields null instead of throwing.
        val extractedTag = mainTag?.split(";".toRegex())
            ?.dropLastWhile { it.isEmpty() }
            ?.toTypedArray()
            ?.firstOrNull()
            ?.let { sourceTag ->
                try {
                    sourceTag.toLong()
                } catch (e: Exception) {
                    null
                }
            }

        // The second value does not depend on the tag. It mixes the current time with the node's
        // content through CommonUtils.combineHashLong and serves as the row id.
        val idf = CommonUtils.combineHashLong(System.currentTimeMillis(), cat)
        return Pair2<Long?, Long>(extractedTag, idf)
    }
}
