/*
 * Posts the ids of furnitures whose bookmark changed to the catalogue server, along with the
 * application id. It uses the same token-bearing OkHttp client as the catalogue calls. The call is
 * synchronous, so on Android it has to run off the main thread.
 */
package app.bookmarks

import app.api.ApiServiceProvider
import app.dorraren.ConfiguratorControllerContract
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import okhttp3.FormBody
import okhttp3.Request

/** The api client's bookmark service. */
fun ConfiguratorControllerContract.bookmarkService(): BookmarkService = BookmarkService

/**
 * Tells the catalogue server which furnitures had their bookmark changed: a form POST to the
 * "bookmarks" address of the API, one "ids[]" field a furniture id, with the session token as the
 * catalogue calls send it. Runs on the calling thread; a network failure is thrown to the caller.
 */
object BookmarkService {

    fun notifyBookmarks(furnitureIds: List<Long>) {
        val body = FormBody.Builder()
        // An empty list still posts, carrying only the application field.
        for (id in furnitureIds) {
            body.add("ids[]", id.toString())
        }
        body.add("application", TalrerelApplication.getApplicationId())
        val request = Request.Builder()
            .url(APIEndpoint.baseUrl() + "bookmarks")
            .post(body.build())
            .build()
        // The response is closed without being read, and its status is not checked; only I/O
        // failures throw.
        ApiServiceProvider.client(ApiServiceProvider.tokenManager?.token).newCall(request).execute().close()
    }
}
