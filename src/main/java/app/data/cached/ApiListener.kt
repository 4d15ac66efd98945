/*
 * Reports an API call on an endpoint, with a nullable call and a boolean flag.
 */
package app.data.cached

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

interface ApiListener {
    fun onApiCall(endpoint: APIEndpoint, apiCall: ApiCall?, responseBodyErrorRead: Boolean)
}
