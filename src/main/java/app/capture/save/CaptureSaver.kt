/*
 * Reads and writes capture records through the CaptureDao that database() fetches from the
 * manager's storage options view. loadCaptures walks a query cursor row by row. It builds each
 * capture through a BiMapper factory, fills it from fixed column positions and then looks up its
 * mask. Rows without an original photo are deleted instead of being returned. saveCaptures gives a
 * set of captures their database ids in iteration order. updateCapture, saveLines and saveMask
 * send their writes through optionsView().run. getCaptureFiles collects the file paths of a
 * project's captures and of rows tied to them.
 */
package app.capture.save

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture.CaptureType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import app.common.function.BiMapper
import d.a.a.b.g.geometry.FloatPoint
import d.a.a.b.g.geometry.IntPoint
import d.a.a.b.g.geometry.Vector32 as Vector3
import app.core.common.data.access.stores.local.CaptureStore as CaptureDao
import d.a.a.b.g.geometry.NamePair
import app.core.lib.data.common.geometry.Lines
import app.core.lib.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.targets.loader.DateFormats
import app.targets.errors.QueryException
import java.io.File
import java.text.ParseException
import java.util.Date

class CaptureSaver internal constructor(instance: DataLayerManager) : DataLayer(instance) {

    /**
     * Fetches one id per capture for the type and project and aborts with QueryException when the
     * counts differ, so every capture in the set gets an id or none does.
     */
    fun saveCaptures(
        type: CaptureType,
        capturesToSave: Set<BaseCapture>,
        projectId: Long
    ) {
        val ids = database().getIdsForType(type, capturesToSave, projectId)
        if (ids.size != capturesToSave.size) {
            throw QueryException("Error during capture saving !")
        }
        // The counter pairs the set's iteration order with the id list: the second capture
        // iterated receives ids[1].
        var i = 0
        for (capture in capturesToSave) {
            capture.setId(ids[i])
            i += 1
        }
        database().getIds(type, capturesToSave)
    }

    /**
     * Get all captures in DB with type.
     *
     * @param project project
     * @param type capture type
     * @param captureCreator class used to map the result of the query and map it to an object
     * @param <T> type of the returned list. Must be a subclass of BaseCapture
     * @return the list of captures
     */
    fun <T : BaseCapture> loadCaptures(
        project: Project,
        type: CaptureType,
        captureCreator: BiMapper<Long, Date, T>
    ): List<T> {
        val captures: MutableList<T> = ArrayList<T>()
        // The use block closes the cursor even when a QueryException leaves the loop or the final
        // empty check.
        database().findCaptureByType(type, project.id()).use { result ->
            while (result.moveToNext()) {
                val id = result.getLong(0)
                val capture: T
                try {
                    // Column 1 holds the update date in database format. A parse failure becomes a
                    // QueryException naming the project and stops the whole load, not just this
                    // row.
                    val date = DateFormats.parseDbDate(result.getString(1))
                    capture = captureCreator.apply(id, date)
                } catch (e: ParseException) {
                    throw QueryException(
                        "Cannot retrieve the update date for project " + project.id()
                    )
                }
                // Column 3 decides the row's fate. With a file, columns 4 to 24 fill the photo,
                // field of view, the current and original camera vectors and the lines. Without
                // one, the row is deleted and the capture is used below only to clean up its mask.
                val originalPhoto = result.getFile(3)
                if (originalPhoto != null) {
                    capture.originalPhoto = originalPhoto.absolutePath
                    val photo = result.getFile(4)
                    capture.photo = photo?.absolutePath
                    capture.fov = result.getFloat(5)
                    // Each vector takes three consecutive float columns. For example, the position
                    // comes from 6, 7 and 8, and the original up vector from 21, 22 and 23.
                    capture.cameraPosition = Vector3(
                        result.getFloat(6), result.getFloat(7), result.getFloat(8)
                    )
                    capture.cameraDirection = Vector3(
                        result.getFloat(9), result.getFloat(10), result.getFloat(11)
                    )
                    capture.cameraUp = Vector3(
                        result.getFloat(12), result.getFloat(13), result.getFloat(14)
                    )
                    capture.originalCameraPosition = Vector3(
                        result.getFloat(15), result.getFloat(16), result.getFloat(17)
                    )
                    capture.originalCameraDirection = Vector3(
                        result.getFloat(18), result.getFloat(19), result.getFloat(20)
                    )
                    capture.originalCameraUp = Vector3(
                        result.getFloat(21), result.getFloat(22), result.getFloat(23)
                    )
                    capture.lines = result.getStringOrNull(24)

                    // Only whitepage rows are read for columns 25 to 37. The cast needs the
                    // caller's creator to build a WhitePageCapture for this type; any other class
                    // throws ClassCastException.
                    if (type == CaptureType.WHITEPAGE) {
                        val whitepageCapture = capture as WhitePageCapture
                        whitepageCapture.detectedPage = result.getString(25)
                        whitepageCapture.setCameraInfo(
                            IntPoint(
                                result.getInt(26), result.getInt(27)
                            ),
                            FloatPoint(
                                result.getFloat(28),
                                result.getFloat(29)
                            ),
                            FloatPoint(
                                result.getFloat(30),
                                result.getFloat(31)
                            )
                        )

                        // Gravity is set only when all three columns are non-null. If x and y are
                        // present but z is null, gravity stays null.
                        val x = result.getFloatOrNull(32)
                        val y = result.getFloatOrNull(33)
                        val z = result.getFloatOrNull(34)
                        whitepageCapture.gravity =
                            if (x != null && y != null && z != null) Vector3(
                                x, y, z
                            ) else null

                        // The gyroscope follows the same rule: one missing rotation component
                        // drops the whole vector.
                        val rotationX = result.getFloatOrNull(35)
                        val rotationY = result.getFloatOrNull(36)
                        val rotationZ = result.getFloatOrNull(37)
                        whitepageCapture.gyroscope =
                            if (rotationX != null && rotationY != null &&
                                rotationZ != null
                            ) Vector3(
                                rotationX, rotationY, rotationZ
                            ) else null
                    }
                } else {
                    // Deletes the row using the id from column 0. The capture object built above
                    // still serves the mask lookup that follows.
                    database().deleteCapture(type, result.getLong(0))
                }
                // A capture without original photo also loses its mask and mask file.
                database()
                    .findCapture(type, capture.id())
                    .use { maskResult ->
                        if (maskResult.moveToNext()) {
                            val mask = maskResult.getFile(2)
                            if (originalPhoto != null) {
                                // A kept capture with a mask file receives the path, the optional
                                // string from column 3 and the mask row id. Without a file, the
                                // mask row is passed to markCaptured.
                                if (mask != null) {
                                    capture.mask().setMask(
                                        mask.absolutePath, maskResult.getStringOrNull(3)
                                    )
                                    capture.mask().setId(maskResult.getLong(0))
                                } else {
                                    database().markCaptured(type, maskResult.getLong(0))
                                }
                            } else {
                                mask?.delete()
                                database().markCaptured(type, maskResult.getLong(0))
                            }
                        }
                    }
                if (originalPhoto != null) {
                    captures.add(capture)
                }
            }
            // An empty result is reported as a QueryException, not as an empty list. This includes
            // the case where every row lacked an original photo and was deleted.
            if (captures.isEmpty()) {
                throw QueryException("Cannot find captures for project : " + project.id())
            }
            return captures
        }
    }

    /**
     * Builds the list from two queries. For each capture, the paths in columns 0 and 1 are added
     * and the id in column 2 is kept. If any ids were kept, one path per row of findCapturesByIds
     * is appended, so the first query's files come before the second's.
     */
    fun getCaptureFiles(type: CaptureType, projectId: Long): List<File> {
        val result: MutableList<File> = ArrayList<File>()
        val maybeCaptures: MutableList<Long> = ArrayList<Long>()
        database().findCaptureOfType(type, projectId).use { captures ->
            while (captures.moveToNext()) {
                result.add(File(captures.getString(0)))
                result.add(File(captures.getString(1)))
                maybeCaptures.add(captures.getLong(2))
            }
        }
        // Skips the second query when the first returned no rows, so findCapturesByIds is never
        // called with an empty id list.
        if (!maybeCaptures.isEmpty()) {
            database().findCapturesByIds(type, maybeCaptures).use { captureFiles ->
                while (captureFiles.moveToNext()) {
                    result.add(File(captureFiles.getString(0)))
                }
            }
        }
        return result
    }

    /**
     * Resolved from the manager's storage on every call instead of being held in a field.
     */
    fun database(): CaptureDao {
        return manager.storage.optionsView().catalog()
    }

    /**
     * Updates the given parts of an already saved capture.
     *
     * @param capture       capture
     * @param saveModes what is being saved.
     */
    fun updateCapture(capture: BaseCapture, vararg saveModes: SaveMode) {
        manager.storage.optionsView().run {
            // A capture whose id is -1 or lower is skipped. Ids of 0 and above go to
            // addCaptureMasks with the modes unchanged.
            if (capture.id() > -1) {
                database().addCaptureMasks(capture, *saveModes)
            }
        }
    }

    /**
     * Saves the lines drawn on a capture: only the capture's lines are written.
     *
     * @param capture capture
     * @param lines   the lines, in the text form the capture stores.
     */
    fun saveLines(capture: BaseCapture, lines: Lines) {
        // The write happens when the options view runs LinesSaveAction, which sets the lines on
        // the capture and saves it with mode LINES.
        manager.storage.optionsView().run(LinesSaveAction(this, lines, capture))
    }

    /**
     * Saves mask and marks it as captured or not, depending of metadata about the mask.
     *
     * @param capture    capture
     * @param maskToSave mask image and mask string.
     */
    fun saveMask(capture: BaseCapture, maskToSave: NamePair) {
        val mask = capture.mask()
        try {
            manager.storage.optionsView().run {
                mask.cleanMask()
                // Clears the mask before assigning new values. A null or empty string makes both
                // the string and the image null, so an image is kept only alongside a non-empty
                // string.
                mask.maskAsString =
                    if (maskToSave.second == null || maskToSave.second.isEmpty()) null
                    else maskToSave.second
                mask.maskAsImage =
                    if (mask.maskAsString == null) null
                    else maskToSave.first
                // An invalid mask leads to markCaptured. A valid mask with id 0 or below takes the
                // first id getIds returns for this capture alone. A mask with a positive id leads
                // to saveCapture.
                if (!mask.isValid) {
                    database().markCaptured(capture.type(), capture.id())
                } else {
                    if (mask.id() <= 0) {
                        mask.setId(
                            database().getIds(capture.type(), setOf<BaseCapture>(capture))[0]
                        )
                    } else {
                        database().saveCapture(capture)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure still marks the capture through markCaptured before rethrowing, so the
            // caller sees the original exception.
            database().markCaptured(capture.type(), capture.id())
            throw e
        }
    }

    /**
     * Passed to addCaptureMasks to name the parts of a capture being saved. LinesSaveAction uses
     * only LINES.
     */
    enum class SaveMode {
        CAMERA_PARAMETERS, LINES, ORIGINAL_PHOTO, PHOTO, VERTICALITY
    }
}
