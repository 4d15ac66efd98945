/*
 * Contract for the data source behind the app: each suspend function returns a Flow, carrying
 * List<EditAction>, NamePair, Boolean, Tag2 or UserCapture values. Callers must invoke these from
 * a coroutine and then collect the returned flow to receive values.
 */
package app.repository

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import d.a.a.b.g.geometry.EditAction
import d.a.a.b.g.geometry.NamePair
import d.a.a.b.g.geometry.Tag2

interface DataRepository {
    suspend fun fetchCategories(): kotlinx.coroutines.flow.Flow<List<EditAction>>
    suspend fun fetchConfiguration(): kotlinx.coroutines.flow.Flow<NamePair>
    suspend fun isOnline(): kotlinx.coroutines.flow.Flow<Boolean>
    suspend fun fetchPriceList(): kotlinx.coroutines.flow.Flow<Tag2>
    suspend fun fetchUserCaptures(): kotlinx.coroutines.flow.Flow<UserCapture>
}
