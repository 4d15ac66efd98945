/*
 * Builds CatalogAccess profiles from database rows and keeps only the first profile for each name
 * and user id. When at most one profile remains, DownloadEndpoints saves it as the secondary user
 * and an empty list is returned. The caller therefore only gets profiles back when there are
 * several to choose from.
 */
package app.api.calls

import app.catalog.access.CatalogAccess
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

object UserInfoDeduplicator : Function<List<ValueMap>, List<CatalogAccess>> {
    override fun apply(dbList: List<ValueMap>): List<CatalogAccess> {
        var dbListCopy: MutableList<CatalogAccess> = ArrayList<CatalogAccess>()
        for (map: ValueMap in dbList) {
            val catalogAccess =
                CatalogAccess(
                    map.getStringOrEmpty("name"),
                    map.getNonBlankString("photo_url"),
                    map.getStringOrEmpty("user_id")
                )
            // profiles with the same name and user id count as one
            var isNew = true
            if (dbListCopy.isNotEmpty()) {
                // Linear scan over the profiles kept so far.
                for (otherAccess: CatalogAccess in dbListCopy) {
                    if (otherAccess.name == catalogAccess.name
                        && otherAccess.userId == catalogAccess.userId
                    ) {
                        isNew = false
                        break
                    }
                }
            }
            if (isNew) {
                dbListCopy.add(catalogAccess)
            }
        }
        // with at most one profile it is saved directly and no profiles are returned
        if (dbListCopy.size <= 1) {
            // firstOrNull passes null when the rows were empty.
            DownloadEndpoints.saveSecondaryUserId(dbListCopy.firstOrNull())
            dbListCopy = ArrayList()
        }
        return dbListCopy
    }
}
