/*
 * Orders catalog access entries by name, and uses userId to break ties when names compare equal;
 * photo plays no part in the ordering.
 */
package app.catalog.access

import app.common.CommonUtils

data class CatalogAccess(val name: String, val photo: String?, val userId: String): Comparable<CatalogAccess> {
    override fun compareTo(other: CatalogAccess): Int {
        val nameComparison = CommonUtils.compareStrings<Any>(name, other.name)

        return if (nameComparison == 0) {
            CommonUtils.compareStrings<Any>(userId, other.userId)
        } else {
            nameComparison
        }
    }
}
