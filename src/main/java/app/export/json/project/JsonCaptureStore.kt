/*
 * Serves capture lookups for the capture store interface from the parsed project JSON held by the
 * reader. Only two lookups return data. Each returns a JsonRowCursor whose fillRows builds at most
 * one single-column row. Every other operation throws AppException, so a caller using this store
 * can rely only on those two reads.
 */
package app.export.json.project

import app.capture.save.CaptureSaver
import app.core.common.data.access.stores.local.CaptureStore
import app.common.Pair2
import app.common.error.AppException
import app.data.cached.DbRow
import app.export.json.project.base.JsonProviderBase
import app.export.json.project.base.ProjectJsonReader
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

class JsonCaptureStore(provider: ProjectJsonReader) :
    JsonProviderBase(provider),
    CaptureStore {

    override fun addCaptureMasks(capture: BaseCapture, vararg savingModes: CaptureSaver.SaveMode) {
        throw AppException("Not implemented in json provider !")
    }

    override fun markCaptured(type: BaseCapture.CaptureType, configurationId: Long) {
        throw AppException("Not implemented in json provider !")
    }

    override fun saveCapture(capture: BaseCapture) {
        throw AppException("Not implemented in json provider !")
    }

    override fun deleteCapture(type: BaseCapture.CaptureType, id: Long) {
        throw AppException("Not implemented in json provider !")
    }

    override fun deleteCaptures(roomsByProject: List<Pair2<Long, Long>>) {
        throw AppException("Not implemented in json provider !")
    }

    /**
     * Finds the project whose id equals projectId and reads server_capture from its first
     * environment child into column 0. If no project matches, or server_capture yields null,
     * fillRows returns early and the cursor has zero rows rather than one row with a null column.
     */
    override fun findWhitepageCapture(projectId: Long): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                val whitepageCapture = provider.json.children["project"].orEmpty()
                    .find { it.getLongChild("id") == projectId }
                    ?.let { it.getFirstChild("environment").getLongChild("server_capture") } ?: return
                output.add(linkedMapOf<Int, Any?>(0 to whitepageCapture))
            }

            override fun readRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
            }
        }
    }

    override fun getCaptureIds(serverCapturesByProject: List<Pair2<Long, Long>>): List<Long> {
        throw AppException("Not implemented in json provider !")
    }

    override fun findCapture(type: BaseCapture.CaptureType, id: Long): DbRow {
        throw AppException("Not implemented in json provider !")
    }

    /**
     * The id is compared against project ids, and the value returned is the id of the room under
     * that project's first environment. Example: id 5 matches the project with id 5 and yields one
     * row holding that project's room id.
     */
    override fun findCaptureById(id: Long): DbRow {
        return object : JsonRowCursor() {
            override fun fillRows(output: MutableList<Map<Int, Any?>>) {
                val room = provider.json.children["project"].orEmpty()
                    .find { it.getLongChild("id") == id }
                    ?.let { it.getFirstChild("environment").getFirstChild("room") } ?: return
                // The !! throws a NullPointerException while the cursor is being built if the room
                // has no readable id, so the caller gets an exception instead of an empty result.
                output.add(linkedMapOf<Int, Any?>(0 to room.getLongChild("id")!!))
            }

            override fun readRow(output: JsonRowCursor, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
            }
        }
    }

    override fun getIdsForType(
        type: BaseCapture.CaptureType,
        captures: Set<BaseCapture>,
        projectId: Long,
    ): List<Long> {
        throw AppException("Not implemented in json provider !")
    }

    override fun findCaptureOfType(type: BaseCapture.CaptureType, id: Long): DbRow {
        throw AppException("Not implemented in json provider !")
    }

    override fun findCapturesByIds(type: BaseCapture.CaptureType, captureIds: List<Long>): DbRow {
        throw AppException("Not implemented in json provider !")
    }

    override fun getIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long> {
        throw AppException("Not implemented in json provider !")
    }

    override fun findCaptureByType(type: BaseCapture.CaptureType, id: Long): DbRow {
        throw AppException("Not implemented in json provider !")
    }
}
