/*
 * Gathers the API calls of one endpoint, grouped by ApiType, and splits each type's UI steps
 * across those calls for progress reporting. addCall appends a call and can recompute each call's
 * share in the map that the type returns from preCalculatedSteps. deleteMetaData clears both
 * before a type's calls are added again. totalSteps and callsFor treat TALREREL apart: with a
 * usable cache they use cachedCalls, otherwise a single call from buildDirectCall.
 */
package app.api.calls

import app.data.cached.DataLayerManager
import app.datalayer.cached.UserInfoHolder
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.UserInfo
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.math.floor

class EndpointCalls internal constructor(val endpoint: APIEndpoint, val useCache: Boolean) :
    Serializable {
    val apiName: String
    val cachedCalls: MutableList<ApiCall>
    val types: MutableList<ApiType>
    val callsByType: MutableMap<ApiType, MutableList<ApiCall>>
    var completedSteps = 0

    init {
        // Throws if the endpoint has no API name.
        apiName = endpoint.apiName!!
        cachedCalls = ArrayList()
        types = ArrayList()
        callsByType = LinkedHashMap()
    }

    fun addCall(call: ApiCall, computeSteps: Boolean) {
        val calls: MutableList<ApiCall> = callsByType.getOrPut(call.type) { ArrayList() }
        calls.add(call)
        if (computeSteps) {
            val maxSteps: Int = call.type.uiSteps()
            val preCalculatedSteps: MutableMap<Int, Int> = call.type.preCalculatedSteps()
            // The list always holds the call just added, so the else branch is taken only when the
            // type has zero UI steps.
            if (calls.isNotEmpty() && maxSteps != 0) {
                val callCount: Int = calls.size
                // Each call gets the increase in the floor of the running total. For example, 5
                // steps over 3 calls is 1.67 each, and the floors 0, 1, 3, 5 give shares 1, 2, 2.
                val stepFraction = maxSteps.toDouble() / callCount
                // any leftover steps are added to the last call
                var fractionBefore = 0.0
                var ceilBefore = 0
                var ceilAfter = 0
                var stepSum = 0
                for (i in 0 until callCount) {
                    ceilBefore = floor(fractionBefore).toInt()
                    fractionBefore += stepFraction
                    ceilAfter = floor(fractionBefore).toInt()
                    preCalculatedSteps[i] = ceilAfter - ceilBefore
                }
                for (integer: Int in preCalculatedSteps.values) {
                    stepSum += integer
                }
                if (stepSum != maxSteps) {
                    // If the shares do not add up to maxSteps, the last call takes the difference
                    // on top of its own share.
                    preCalculatedSteps[callCount - 1] = ceilAfter - ceilBefore + maxSteps - stepSum
                }
            } else {
                preCalculatedSteps.clear()
            }
        }
    }

    /** Forgets the calls of [type] and their precomputed steps, before they are added again. */
    fun deleteMetaData(type: ApiType) {
        callsByType.remove(type)
        type.preCalculatedSteps().clear()
    }

    fun totalSteps(): Int {
        var total = 0
        // TALREREL counts one step per cached call, or one step for the direct call, and every
        // other type counts its UI steps.
        for (type: ApiType in types) {
            when (type) {
                ApiType.TALREREL ->
                    total += if (useCache && endpoint.isCachedJsonCompatible) cachedCalls.size else 1
                else -> total += type.uiSteps()
            }
        }
        return total
    }

    fun callsFor(apiType: ApiType): List<ApiCall> {
        return when (apiType) {
            ApiType.TALREREL -> {
                if (useCache && endpoint.isCachedJsonCompatible) {
                    cachedCalls
                } else {
                    // Without a usable cache, TALREREL data comes from a single direct call, or
                    // none if it cannot be built.
                    buildDirectCall()?.let {
                        listOf(it)
                    } ?: emptyList()
                }
            }
            else -> {
                // A type with no added calls yields an empty list.
                this.callsByType[apiType] ?: emptyList()
            }
        }
    }

    fun buildDirectCall(): ApiCall? {
        val arguments: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        // The application id is only sent with GET direct calls.
        if (endpoint.directCallMode === ApiCallMode.GET) {
            arguments["application"] = Model.instance().text(Strings.APPLICATION_ID)
        }
        if (endpoint === APIEndpoint.JSONS) {
            val userInfos = DataLayerManager.instance!!
                .getDataLayer(DataLayerManager.DataLayerType.USER_INFOS) as UserInfoHolder
            // User info is ensured before it is read, and user_id is added only when a secondary
            // user id is known.
            userInfos.ensureUserInfo()
            val userInfo: UserInfo? = userInfos.userInfo
            val secondaryUserId = userInfo?.secondaryUserId
            if (secondaryUserId != null) {
                arguments["user_id"] = secondaryUserId
            }
        }
        // The result may be null, and callsFor turns that into no call.
        return endpoint.directCall(arguments)
    }

    fun hasDiffCall(): Boolean {
        // A diff call applies only without cache and only when TALREREL is among the types.
        if (!useCache && endpoint.isDiffCompatible()) {
            for (type: ApiType? in types) {
                if (type === ApiType.TALREREL) {
                    return true
                }
            }
        }
        return false
    }

    override fun toString(): String {
        return "$endpoint with apis : $types"
    }
}
