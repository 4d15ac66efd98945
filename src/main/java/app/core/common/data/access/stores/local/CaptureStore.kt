/*
 * Declares a capture store contract. Lookups keyed by a capture id, by a CaptureType with a
 * configuration id, or by a type with a list of ids each return a DbRow. The save, mark, mask and
 * delete methods take captures, types and ids and return nothing. getIds, getIdsForType and
 * getCaptureIds turn captures or id pairs into a List of ids.
 */
package app.core.common.data.access.stores.local

import app.common.Pair2
import app.capture.save.CaptureSaver.SaveMode
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

interface CaptureStore {

    fun findCaptureById(captureId: Long): DbRow

    fun findWhitepageCapture(configurationId: Long): DbRow

    fun findCapture(type: BaseCapture.CaptureType, configurationId: Long): DbRow

    fun findCaptureOfType(type: BaseCapture.CaptureType, configurationId: Long): DbRow

    fun findCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbRow

    fun findCapturesByIds(type: BaseCapture.CaptureType, captureIds: List<Long>): DbRow

    fun saveCapture(capture: BaseCapture)

    fun getIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long>

    fun getIdsForType(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, currentConfigurationId: Long): List<Long>

    fun markCaptured(type: BaseCapture.CaptureType, configurationId: Long)

    fun deleteCapture(type: BaseCapture.CaptureType, captureId: Long)

    /**
     * Each Pair2 holds a project id and a configuration id. getCaptureIds takes the same shape.
     */
    fun deleteCaptures(captures: List<Pair2<Long, Long>>)

    /**
     * mode is a vararg, so callers may pass any number of SaveMode values, including none.
     */
    fun addCaptureMasks(capture: BaseCapture, vararg mode: SaveMode)

    fun getCaptureIds(captures: List<Pair2<Long, Long>>): List<Long>
}
