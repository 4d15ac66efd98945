package app.api.calls

import app.core.common.data.database.DatabaseModule
import app.cache.database.CacheStateStore as CacheStateTable
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import kotlin.math.max
import kotlin.math.min

/**
 * Object handling the state of the download, from the web server or documents and between two app states.
 */

internal object DownloadState {

    /**
     * Progress is on a 0..1000 scale; totalSteps covers the API part and progressRange the
     * documents part.
     */
    private var totalApiSize = 0L
    var downloadIsDocumentsMode = false
    private var stepSize = 0.0
    var totalSteps = 0
    var apiStepsBefore = 0
    var currentSteps = 0
    var documentSize = 0L
    var totalDownloadSize = 0L
    var downloadedBytes = 0L
    var progressRange = 0
    var progress = 0
    /** Progress at which the current step starts. */
    var stepStartProgress = 0
    /** Weight of the current step (10 for documents, 0 for API and post process). */
    var stepWeight = 0

    /**
     * Keeps track of the next operation to do when the cache system goes through its states.
     */
    enum class DownloadPhase {
        API,

        /** [nextEndpoint] holds the [APIEndpoint] to start with. */
        POST_PROCESS,

        DOCUMENTS;

        /**
         * Carried by the enum constant itself, so these values are shared by every use of that
         * phase.
         */
        var nextEndpoint: APIEndpoint? = null
        var alreadyDownloadedDocuments: Long? = null
        var savedDocumentSize: Long? = null
    }

    fun computeProgress(storesProgressRange: Boolean): Int {
        var progress = if (downloadIsDocumentsMode) {
            apiStepsBefore + currentSteps + this.progress
        } else if(storesProgressRange) {
            this.progress
        } else {
            apiStepsBefore + this.currentSteps
        }
        // Clamped so the API steps plus document progress never report more than 1000.
        progress = min(1000, progress)
        log("Current progress : $progress/1000")
        return progress
    }

    /**
     * Counts the steps of an endpoint, or of a single call of it.
     *
     * @param countBySize if false, the total steps of the endpoint are returned
     */
    fun countSteps(
        info: EndpointCalls,
        call: ApiCall? = null,
        countBySize: Boolean = true
    ): Int = when {
        info.endpoint == APIEndpoint.JSONS -> 0
        !countBySize -> info.totalSteps()
        // With a diff call the steps are the endpoint's precomputed completedSteps, not a sum over
        // its calls.
        info.hasDiffCall() -> info.completedSteps
        call != null -> call.computedSteps
        else -> info.types
            .map { info.callsFor(it) }
            .flatten()
            .fold(0) { sum, apiCall -> sum + apiCall.computedSteps }
    }

    private fun stepsBefore(endpoint: APIEndpoint?, countBySize: Boolean): Int =
        DownloadEndpoints.getEndpointOrder().takeWhile { it !== endpoint }.fold(0) { sum, apiCall ->
            sum + countSteps(DownloadEndpoints.infoOf(apiCall), countBySize = countBySize)
        }

    fun computeSizes() {
        val rawEndpoints = DownloadEndpoints.getEndpointOrder()
            .filterNot { endpoint -> endpoint == APIEndpoint.JSONS }

        // Count API sizes
        if (downloadIsDocumentsMode) {
            totalApiSize = rawEndpoints
                .fold(0L) { totalSize, endpoint ->
                    val info = DownloadEndpoints.infoOf(endpoint)
                    // Calls with no fileSize are skipped, so unknown sizes add nothing to the API
                    // total.
                    totalSize + (info.types.map { info.callsFor(it) }
                        .flatten()
                        .asSequence()
                        .map { apiCall -> apiCall.fileSize }
                        .filter { it != null } as Sequence<Long>)
                        .sum()
                }
        } else {
            // Outside documents mode the API "size" is the count of steps of every endpoint.
            totalApiSize = stepsBefore(null, false).toLong()
        }

        // Estimate documents download size
        documentSize = 1024L * 1024L * 4L /* Min Estimate doc size */
        if (ModelConfiguration.isVuforiaDataNeeded)
            documentSize += 1024L * 1024L * 6L /* Vuforia size estimate*/

        CacheStateTable.updateCacheState(
            DatabaseModule.instance!!.configurationStore.implementation!!,
            lastJsonSize = if (downloadIsDocumentsMode) totalApiSize else 0L,
            lastEstimatedDocumentSize = documentSize
        )

        // Update steps based on size and set up step size
        val coefficient = 10
        // Share of 1000 taken by the API, less the coefficient: with API 90 bytes and documents 10
        // bytes, 10*90*1000/(900+10) = 989, giving 979 steps; outside documents mode it is 1000-10
        // = 990.
        totalSteps = max(
            0, (
                ((coefficient * totalApiSize * 1000) /
                    max(1L, coefficient * totalApiSize +
                        if (downloadIsDocumentsMode) documentSize else 0L)
                ).toInt())
                - coefficient
        )

        progressRange = 1000
        if (downloadIsDocumentsMode) {
            // Documents get what remains: 1000-(979+10) = 11 in the example above.
            progressRange -= (totalSteps + coefficient)
        }

        updateProgress()
        // Bytes or steps per progress step; zero steps leaves the step size at 0 to avoid dividing
        // by zero.
        stepSize = if (totalSteps == 0) 0.0 else totalApiSize.toDouble() / totalSteps


        // The last endpoint gets the steps remaining
        var completedSteps = 0
        // Giving the last call or endpoint all remaining steps makes the per-call steps add up
        // exactly to totalSteps despite rounding.
        val remainingSteps = { totalSteps - completedSteps }

        // A little state that steps whenever the counter exceeds a step size threshold
        var downloadedSize = 0L
        var nextStepSize = 0.0
        // Returns how many step thresholds were crossed by this increment; with a step size of 0
        // no threshold is crossed.
        val incrementDownloadedSize = { increment: Long ->
            var completedStepsCount = 0
            downloadedSize += increment
            while (stepSize > 0.0 && nextStepSize <= downloadedSize) {
                ++completedStepsCount
                nextStepSize += stepSize
            }
            completedStepsCount
        }

        rawEndpoints.forEachIndexed { index, endpoint ->
            var isLastEndpoint = index == rawEndpoints.size - 1;
            val info = DownloadEndpoints.infoOf(endpoint)

            if (info.hasDiffCall()) {
                if (isLastEndpoint) {
                    info.completedSteps = remainingSteps()
                } else {
                    info.completedSteps = incrementDownloadedSize(info.totalSteps().toLong())
                }
                completedSteps += info.completedSteps
                return@forEachIndexed
            }

            // no diff call
            val apiCalls = info.types.map { info.callsFor(it) }
                .flatten()
            apiCalls
                .forEachIndexed { i, apiCall ->
                    // count steps, by file size when downloading documents
                    apiCall.computedSteps = 0
                    if (isLastEndpoint && i == apiCalls.size - 1) {
                        apiCall.computedSteps = remainingSteps()
                    } else if (downloadIsDocumentsMode && apiCall.fileSize.takeUnless { it == 0L } != null) {
                        apiCall.computedSteps = incrementDownloadedSize(apiCall.fileSize)
                    } else if(!downloadIsDocumentsMode) {
                        apiCall.computedSteps = incrementDownloadedSize(apiCall.type.uiSteps().toLong())
                    }
                    completedSteps += apiCall.computedSteps
                }
        }

        log(
            "Api size ready ! Api size : " + totalApiSize + " in " + totalSteps +
                " steps of " + stepSize + ", estimated document size : " + documentSize
        )
    }

    /**
     * Resets the sizes estimated for documents mode.
     */
    fun clearEstimation() {
        totalApiSize = 0L
        documentSize = 0L
    }

    fun log(information: String) {
        println("DownloadState : $information")
    }

    fun updateStepsBefore(nextEndpoint: APIEndpoint) {
        // Computing API + doc steps
        apiStepsBefore = if (downloadIsDocumentsMode) {
            DownloadEndpoints.getEndpointOrder()
                .takeWhile { it !== nextEndpoint }
                .fold(0) {
                    sum, apiCall ->
                    sum + countSteps(DownloadEndpoints.infoOf(apiCall))
                }
        } else {
            stepsBefore(nextEndpoint, true)
        }
    }

    /**
     * Updates the documents download progress from the downloaded bytes against the total download size.
     */
    fun updateProgress() {
        // An unknown total size counts as no progress rather than dividing by zero.
        val sizePercentProgress = if (totalDownloadSize == 0L) 0.0 else 100 * downloadedBytes.toDouble() / totalDownloadSize
        // Scales the downloaded share to progressRange and never lets it exceed that range.
        val proportionalProgress = min(sizePercentProgress * progressRange / 100, progressRange.toDouble()).toInt()
        progress = proportionalProgress
    }
}
