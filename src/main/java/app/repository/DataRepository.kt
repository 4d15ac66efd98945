package app.repository

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import d.a.a.b.g.geometry.EditAction
import d.a.a.b.g.geometry.NamePair
import d.a.a.b.g.geometry.Tag2

/**
 * Each call suspends and then returns a k1.a.w1.c wrapping the fetched value.
 */
interface DataRepository {
    suspend fun fetchCategories(): k1.a.w1.c<List<EditAction>>
    suspend fun fetchConfiguration(): k1.a.w1.c<NamePair>
    suspend fun isOnline(): k1.a.w1.c<Boolean>
    suspend fun fetchPriceList(): k1.a.w1.c<Tag2>
    suspend fun fetchUserCaptures(): k1.a.w1.c<UserCapture>
}
