/*
 * Stores camera captures and their masks in an SQL database reached through the StorageTable base.
 * createTables builds a user and a whitepage capture table, a mask table for each, and three
 * tables that link projects to furniture configurations or precomputed captures; dropTables
 * removes them all. Writers build TypedContentValues rows keyed by column name, wrap them in
 * TableValues for the chosen table and pass them to database().insertAll or updateAll. Readers
 * build a QueryBuilder select and pass TypedCursor data types that must follow the selected
 * columns in order. getCaptureTableName and getMaskTableName map a CaptureType to its tables, so
 * every type-dependent method goes through them.
 */
package app.cache.capture

import app.core.common.data.database.schema.tables.UserCaptureTable
import app.core.common.data.database.schema.tables.WhitepageCaptureMaskTable
import app.core.common.data.database.schema.tables.WhitepageCaptureTable
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import app.database.tables.dropTable
import app.common.Pair2
import app.data.cached.DbRow
import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.capture.save.CaptureSaver
import app.core.common.data.access.stores.local.CaptureStore
import app.targets.loader.DateFormats
import app.documents.files.DocumentFiles
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture.CaptureType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Implements CaptureStore on top of the database held by StorageTable; it keeps no state of its
 * own, so each call reads or writes the database directly and calls can come in any order once
 * createTables has run.
 */
class CaptureRepository(storageManager: StorageManager, dataLayer: DataLayerManager.DataLayerType?) : StorageTable(storageManager, dataLayer), CaptureStore {
    /**
     * Drops all seven tables that createTables builds, then deletes the user capture and user
     * capture mask directories, so the stored rows and those image files are removed in the same
     * call.
     */
    override fun dropTables() {
        dropTable(database(), "user_capture", true)
        dropTable(database(), "user_capture_mask", true)
        dropTable(database(), "whitepage_capture_mask", true)
        dropTable(database(), "whitepage_capture", true)
        dropTable(database(), "project_config_relationship", true)
        dropTable(database(), "environment_room_3D", true)
        dropTable(database(), "precomputed_capture", true)

        // delete the capture files
        Model.files().delete(DocumentFiles.directoryFor(DirectoryType.USER_CAPTURE).absolutePath)
        Model.files().delete(DocumentFiles.directoryFor(DirectoryType.USER_CAPTURE_MASK).absolutePath)
    }

    override fun createTables() {
        // user_capture keeps the current camera pose (position, direction, up) next to an
        // original_* copy, so the pose can be edited while the first one is kept; photo and lines
        // may be null, and deleting a project cascades to its captures.
        database().execSql("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
        // The project_id index comes from UserCaptureTable; findCaptureOfType and
        // findCaptureByType filter on that column.
        database().execSql(UserCaptureTable.PROJECT_ID_INDEX)

        // Each mask row points at one user capture through capture_id and is declared to cascade
        // when that capture is deleted; mask_file holds the image path and mask_vector the string
        // form.
        database().execSql("CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )")
        // Indexes capture_id because findCapture, findCapturesByIds and markCaptured all filter on
        // it.
        database().execSql("CREATE INDEX user_capture_mask_capture_id_idx ON user_capture_mask(capture_id ASC)")

        // whitepage_capture repeats all 25 user_capture columns in the same order and appends 13
        // camera and sensor columns, so findCaptureByType can read columns 0 to 24 the same way
        // for both tables and 25 to 37 only here. Among the added columns only gravity and
        // gyroscope accept null.
        database().execSql("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL NOT NULL,focal_length_y REAL NOT NULL,sensor_size_x REAL NOT NULL,sensor_size_y REAL NOT NULL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
        database().execSql(WhitepageCaptureTable.PROJECT_ID_INDEX)
        // Same layout as user_capture_mask, but capture_id points at whitepage_capture, so each
        // capture type keeps its masks apart.
        database().execSql("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES whitepage_capture (_id) ON DELETE CASCADE )")
        database().execSql(WhitepageCaptureMaskTable.CAPTURE_ID_INDEX)

        // Links a project to a furniture configuration; deleting either side is declared to
        // cascade to the link row.
        database().execSql("CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,config_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (config_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        database().execSql("CREATE INDEX project_config_relationship_project_id_idx ON project_config_relationship(project_id ASC)")
        database().execSql("CREATE INDEX project_config_relationship_config_id_idx ON project_config_relationship(config_id ASC)")
        // After a link row is deleted, this trigger deletes the furniture_configuration row it
        // named, found through old.config_id of the removed row.
        database().execSql("CREATE TRIGGER IF NOT EXISTS room_configuration_cleanup AFTER DELETE ON project_config_relationship BEGIN DELETE FROM furniture_configuration WHERE _id = old.config_id; END;")

        // Each row pairs a project with a furniture configuration; rows are written by
        // deleteCaptures and read back by findCaptureById.
        database().execSql("CREATE TABLE environment_room_3D (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,configuration_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        database().execSql("CREATE INDEX environment_room_3D_project_id_idx ON environment_room_3D(project_id ASC)")
        // Same cleanup rule as room_configuration_cleanup, keyed on configuration_id of the
        // removed row.
        database().execSql("CREATE TRIGGER IF NOT EXISTS room_environment_cleanup AFTER DELETE ON environment_room_3D BEGIN DELETE FROM furniture_configuration WHERE _id = old.configuration_id; END;")

        // management of precomputed captures table
        database().execSql("CREATE TABLE precomputed_capture (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,precomputed_capture_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
        database().execSql("CREATE INDEX precomputed_capture_project_id_idx ON precomputed_capture(project_id ASC)")
    }

    /**
     * Rewrites the mask row whose _id equals capture.mask().id(), picking the mask table from the
     * capture type. When the mask is not valid, buildMaskRow returns null and updateAll is handed
     * an empty row list.
     */
    override fun saveCapture(capture: BaseCapture) {
        val captureMaskValues = ArrayList<TypedContentValues> (1)
        val tableValues = ArrayList<TableValues> (1)
        val captureMaskValue = buildMaskRow(capture)
        if (captureMaskValue != null) {
            captureMaskValues.add(captureMaskValue)
        }
        val tableName = getMaskTableName(capture.type())
        tableValues.add(TableValues(tableName, captureMaskValues))
        database().updateAll(tableValues, QueryBuilder.utils.equalsLong(tableName, "_id", capture.mask().id()))
    }

    /**
     * Builds the columns of one mask row, linked through capture_id to capture.id(); returns null
     * for an invalid mask so that saveCapture and getIds can skip it.
     */
    fun buildMaskRow(capture: BaseCapture): TypedContentValues? {
        val captureMask = capture.mask()
        if (!captureMask.isValid()) {
            return null
        }

        val contentValues = TypedContentValues()
        contentValues.putLong("capture_id", capture.id())
        contentValues.putString("mask_file", captureMask.maskAsImage)
        contentValues.putString("mask_vector", captureMask.maskAsString)
        return contentValues
    }

    /**
     * Deletes one capture row by _id; the mask tables declare ON DELETE CASCADE on capture_id, so
     * their rows for it go too when the database enforces foreign keys. Image files are not
     * touched here.
     */
    override fun deleteCapture(type: CaptureType, id: Long) {
        val tableName = getCaptureTableName(type)

        database().delete(tableName, QueryBuilder.utils.equalsLong(tableName, "_id", id))
    }

    /**
     * Updates chosen columns of an existing capture row: each save mode adds its columns to one
     * shared TypedContentValues, and a single update by capture.id() writes them together. Modes
     * may overlap; CAMERA_PARAMETERS and VERTICALITY put the same current-pose keys with the same
     * values. An unsupported mode throws before anything is written, because the update runs only
     * after the loop.
     */
    override fun addCaptureMasks(capture: BaseCapture, vararg savingModes: CaptureSaver.SaveMode) {
        // populate the content values
        val captureContentValues = TypedContentValues()
        var fileValuesValues = ArrayList<TypedContentValues>(1)
        val tableValues = ArrayList<TableValues>(1)
        // Set by ORIGINAL_PHOTO or PHOTO; decides whether the replaced photo file is removed once
        // the update is done.
        var photoChanged = false
        for (mode in savingModes) {
            when (mode) {
                // Writes the current and the original pose side by side, nine floats each, plus
                // every whitepage-only field when the capture is of that type.
                CaptureSaver.SaveMode.CAMERA_PARAMETERS -> {
                    captureContentValues.putFloat("up_x", capture.cameraUp.x)
                    captureContentValues.putFloat("original_up_x", capture.originalCameraUp.x)
                    captureContentValues.putFloat("up_y", capture.cameraUp.y)
                    captureContentValues.putFloat("original_up_y", capture.originalCameraUp.y)
                    captureContentValues.putFloat("up_z", capture.cameraUp.z)
                    captureContentValues.putFloat("original_up_z", capture.originalCameraUp.z)

                    captureContentValues.putFloat("position_x", capture.cameraPosition.x)
                    captureContentValues.putFloat("original_position_x", capture.originalCameraPosition.x)
                    captureContentValues.putFloat("position_y", capture.cameraPosition.y)
                    captureContentValues.putFloat("original_position_y", capture.originalCameraPosition.y)
                    captureContentValues.putFloat("position_z", capture.cameraPosition.z)
                    captureContentValues.putFloat("original_position_z", capture.originalCameraPosition.z)

                    captureContentValues.putFloat("direction_x", capture.cameraDirection.x)
                    captureContentValues.putFloat("original_direction_x", capture.originalCameraDirection.x)
                    captureContentValues.putFloat("direction_y", capture.cameraDirection.y)
                    captureContentValues.putFloat("original_direction_y", capture.originalCameraDirection.y)
                    captureContentValues.putFloat("direction_z", capture.cameraDirection.z)
                    captureContentValues.putFloat("original_direction_z", capture.originalCameraDirection.z)

                    // The cast relies on each WHITEPAGE capture being a WhitePageCapture; any
                    // other class reporting that type would throw ClassCastException.
                    if (capture.type() == CaptureType.WHITEPAGE) {
                        val whitePageCapture = capture as WhitePageCapture

                        // populate data for whitepage
                        putWhitePageFields(captureContentValues, whitePageCapture)

                    }
                }
                CaptureSaver.SaveMode.LINES -> {
                    // Only the lines column changes in this mode.
                    captureContentValues.putString("lines", capture.lines())

                }
                CaptureSaver.SaveMode.ORIGINAL_PHOTO -> {
                    // The original photo path and fov are written together; for whitepage captures
                    // focal length and sensor size are refreshed too, but detected page,
                    // resolution and motion data are left as stored.
                    captureContentValues.putString("original_photo", capture.originalPhoto)
                    captureContentValues.putFloat("fov", capture.fov)

                    if (capture.type() == CaptureType.WHITEPAGE) {
                        val whitePageCapture = capture as WhitePageCapture

                        // populate data for whitepage
                        captureContentValues.putFloat("focal_length_x", whitePageCapture.focalLength().x)
                        captureContentValues.putFloat("focal_length_y", whitePageCapture.focalLength().y)

                        captureContentValues.putFloat("focal_length_x", whitePageCapture.focalLength().x)
                        captureContentValues.putFloat("focal_length_y", whitePageCapture.focalLength().y)

                        captureContentValues.putFloat("sensor_size_x", whitePageCapture.sensorSize().x)
                        captureContentValues.putFloat("sensor_size_y", whitePageCapture.sensorSize().y)
                    }

                    photoChanged = true
                }
                CaptureSaver.SaveMode.PHOTO -> {

                    // Only the edited photo path changes; original_photo keeps its stored value.
                    captureContentValues.putString("photo", capture.photo)
                    photoChanged = true
                }
                // Writes only the current camera pose and leaves the original_* columns untouched.
                // CAMERA_PARAMETERS writes both sets.
                CaptureSaver.SaveMode.VERTICALITY -> {
                    captureContentValues.putFloat("up_x", capture.cameraUp.x)
                    captureContentValues.putFloat("up_y", capture.cameraUp.y)
                    captureContentValues.putFloat("up_z", capture.cameraUp.z)

                    captureContentValues.putFloat("position_x", capture.cameraPosition.x)
                    captureContentValues.putFloat("position_y", capture.cameraPosition.y)
                    captureContentValues.putFloat("position_z", capture.cameraPosition.z)

                    captureContentValues.putFloat("direction_x", capture.cameraDirection.x)
                    captureContentValues.putFloat("direction_y", capture.cameraDirection.y)
                    captureContentValues.putFloat("direction_z", capture.cameraDirection.z)
                }
                else -> {
                    throw IllegalArgumentException("Unknown capture saving mode : $mode")
                }
            }
        }
        // Exactly one row is sent whatever modes were given, since all modes share
        // captureContentValues.
        fileValuesValues.add(captureContentValues)

        val tableName = getCaptureTableName(capture.type())
        tableValues.add(TableValues(tableName, fileValuesValues))
        // The where clause matches _id, so only this capture's row is targeted, and the update
        // carries only the columns put above.
        database().updateAll(tableValues, QueryBuilder.utils.equalsLong(tableName, "_id", capture.id()))

        // the replaced photo file is no longer referenced
        if (photoChanged && capture.photoToDelete() != null) {
            // Runs after the update, so if updateAll throws the old file is still on disk;
            // clearing photoToDelete stops a later save from trying to delete the same file again.
            Model.files().deleteIfExist(capture.photoToDelete())
            capture.setPhotoToDelete(null)
        }
    }

    /**
     * fill the type specific fields of the whitepage capture
     *
     * @param contentValues the row's content
     * @param capture       the whitepage capture
     */
    fun putWhitePageFields(contentValues: TypedContentValues, capture: WhitePageCapture) {
        // Writes all 13 whitepage-only columns; used both for a fresh insert in getIdsForType and
        // for the CAMERA_PARAMETERS update in addCaptureMasks.
        contentValues.putString("detected_page", capture.detectedPage())
        contentValues.putInteger("cam_max_resolution_x", capture.maxCameraResolution().x)
        contentValues.putInteger("cam_max_resolution_y", capture.maxCameraResolution().y)

        contentValues.putFloat("focal_length_x", capture.focalLength().x)
        contentValues.putFloat("focal_length_y", capture.focalLength().y)

        contentValues.putFloat("sensor_size_x", capture.sensorSize().x)
        contentValues.putFloat("sensor_size_y", capture.sensorSize().y)

        val gravity = capture.gravity()
        // A missing gravity reading stores null in all three columns, which the schema allows;
        // gravity() returning null gives gravity_x, gravity_y and gravity_z all null rather than
        // zeros.
        contentValues.putFloat("gravity_x", if (gravity != null) gravity.x else null)
        contentValues.putFloat("gravity_y", if (gravity != null) gravity.y else null)
        contentValues.putFloat("gravity_z", if (gravity != null) gravity.z else null)

        val gyroscope = capture.gyroscope()
        // Gyroscope follows the same all-or-nothing null rule as gravity.
        contentValues.putFloat("gyroscope_x", if (gyroscope != null) gyroscope.x else null)
        contentValues.putFloat("gyroscope_y", if (gyroscope != null) gyroscope.y else null)
        contentValues.putFloat("gyroscope_z", if (gyroscope != null) gyroscope.z else null)
    }

    /**
     * Takes a project id and returns the configuration_id values linked to that project in
     * environment_room_3D, read as LONG; those rows are written by deleteCaptures.
     */
    override fun findCaptureById(projectId: Long): DbRow {
        //Retrieve configuration id from the room relationship table
        val builder = QueryBuilder(50, null)
        builder.select("environment_room_3D", true, "configuration_id")
        builder.from("environment_room_3D")
        builder.whereLongEqual("environment_room_3D", "project_id", projectId)
        return database().query(builder.toString(), TypedCursor.DataType.LONG)
    }


    /**
     * Inserts one environment_room_3D row per pair, with first as the project id and second as the
     * configuration id; all rows go in one insertAll call.
     */
    override fun deleteCaptures(roomsByProject: List<Pair2<Long, Long>>) {
        val values = ArrayList<TypedContentValues>(1)
        val tables = ArrayList<TableValues>(2)
        for (room in roomsByProject) {
            val singleRelationship = TypedContentValues()
            singleRelationship.putLong("project_id", room.first)
            singleRelationship.putLong("configuration_id", room.second)
            values.add(singleRelationship)
        }
        tables.add(TableValues("environment_room_3D", values))
        database().insertAll(tables)
    }

    /**
     * Inserts one precomputed_capture row per pair, with first as the project id and second as the
     * precomputed capture id, and returns the list that insertAll gives back.
     */
    override fun getCaptureIds(serverCapturesByProject: List<Pair2<Long, Long>>): List<Long> {
        val precomputedCapturesValues = ArrayList<TypedContentValues>()
        val tables = ArrayList<TableValues>(2)
        for (singleProjectId in serverCapturesByProject) {
            val singlePrecomputedRelationship = TypedContentValues()
            singlePrecomputedRelationship.putLong("project_id", singleProjectId.first)
            singlePrecomputedRelationship.putLong("precomputed_capture_id", singleProjectId.second)
            precomputedCapturesValues.add(singlePrecomputedRelationship)
        }
        tables.add(TableValues("precomputed_capture", precomputedCapturesValues))
        return database().insertAll(tables)
    }

    /**
     * Reads the precomputed_capture_id values stored for a project by getCaptureIds, one LONG
     * column per row.
     */
    override fun findWhitepageCapture(projectId: Long): DbRow {
        val builder = QueryBuilder(50, null)
        builder.select("precomputed_capture", false, "precomputed_capture_id")
        builder.from("precomputed_capture")
        builder.whereLongEqual("precomputed_capture", "project_id", projectId)
        return database().query(builder.toString(), TypedCursor.DataType.LONG)
    }

    /**
     * Reads every column of the mask rows for one capture; the four data types follow the mask
     * table order: _id, capture_id, mask_file read as FILE, mask_vector.
     */
    override fun findCapture(type: CaptureType, captureId: Long): DbRow {
        val tableName = getMaskTableName(type)
        val builder = QueryBuilder(50, null)
        builder.select(tableName, true)
        builder.from(tableName)
        builder.whereLongEqual(tableName, "capture_id", captureId)
        return database().query(builder.toString(), TypedCursor.DataType.LONG, TypedCursor.DataType.LONG,
                TypedCursor.DataType.FILE, TypedCursor.DataType.STRING)
    }

    /**
     * Returns only original_photo, photo and _id of each capture in the project, with the data
     * types in that same order.
     */
    override fun findCaptureOfType(type: CaptureType, projectId: Long): DbRow {
        val tableName = getCaptureTableName(type)
        val builder = QueryBuilder(50, null)
        builder.select(tableName, true, "original_photo", "photo", "_id")
        builder.from(tableName)
        builder.whereLongEqual(tableName, "project_id", projectId)
        return database().query(builder.toString(), TypedCursor.DataType.STRING, TypedCursor.DataType.STRING,
                TypedCursor.DataType.LONG)
    }

    /**
     * Reads whole capture rows of a project. The data type list must follow the CREATE TABLE
     * column order: 25 shared columns, then 13 more for whitepage, 38 in all, so adding or moving
     * a column in createTables needs the same change here.
     */
    override fun findCaptureByType(type: CaptureType, projectId: Long): DbRow {
        val tableName = getCaptureTableName(type)
        val builder = QueryBuilder(50, null)
        builder.select(tableName, true)
        builder.from(tableName)
        builder.whereLongEqual(tableName, "project_id", projectId)
        val rowDataType = mutableListOf(TypedCursor.DataType.LONG, // 0 id
                TypedCursor.DataType.STRING, // 1 created at
                TypedCursor.DataType.LONG,  // 2 project id
                TypedCursor.DataType.FILE, // 3 original photo
                TypedCursor.DataType.FILE, // 4 photo
                TypedCursor.DataType.FLOAT, // 5 fov
                TypedCursor.DataType.FLOAT,  // 6 pos_x
                TypedCursor.DataType.FLOAT,  // 7 pos_y
                TypedCursor.DataType.FLOAT,  // 8 pos_z
                TypedCursor.DataType.FLOAT,  // 9 dir_x
                TypedCursor.DataType.FLOAT,  // 10 dir_y
                TypedCursor.DataType.FLOAT,  // 11 dir_z
                TypedCursor.DataType.FLOAT,  // 12 up_x
                TypedCursor.DataType.FLOAT,  // 13 up_y
                TypedCursor.DataType.FLOAT,  // 14 up_z
                TypedCursor.DataType.FLOAT,  // 15 original pos_x
                TypedCursor.DataType.FLOAT,  // 16 original pos_y
                TypedCursor.DataType.FLOAT,  // 17 original pos_z
                TypedCursor.DataType.FLOAT,  // 18 original dir_x
                TypedCursor.DataType.FLOAT,  // 19 original dir_y
                TypedCursor.DataType.FLOAT,  // 20 original dir_z
                TypedCursor.DataType.FLOAT,  // 21 original up_x
                TypedCursor.DataType.FLOAT,  // 22 original up_y
                TypedCursor.DataType.FLOAT, // 23 original up_z
                TypedCursor.DataType.STRING)  // 24 lines

        // The appended types take positions 25 to 37 of the row; their inline numbers count from 0
        // within this block, so detected page is column 25 and gyroscope_z column 37.
        if (type == CaptureType.WHITEPAGE) {
            rowDataType.addAll(listOf(TypedCursor.DataType.STRING,  //0 detected page
                    TypedCursor.DataType.INT, //1 max_x
                    TypedCursor.DataType.INT, //2 max_y
                    TypedCursor.DataType.FLOAT,  //3 focal_length_x
                    TypedCursor.DataType.FLOAT,  //4 focal_length_y
                    TypedCursor.DataType.FLOAT,  //5 sensor_size_x
                    TypedCursor.DataType.FLOAT,  //6 sensor_size_y
                    TypedCursor.DataType.FLOAT,  //7 gravity_x
                    TypedCursor.DataType.FLOAT,  //8 gravity_y
                    TypedCursor.DataType.FLOAT,  //9 gravity_z
                    TypedCursor.DataType.FLOAT,  //10 gyroscope_x
                    TypedCursor.DataType.FLOAT,  //11 gyroscope_y
                    TypedCursor.DataType.FLOAT)) //12 gyroscope_z
        }

        // query takes the types as varargs, hence the array and the spread below.
        val rowDataTypes = rowDataType.toTypedArray()
        return database().query(builder.toString(), *rowDataTypes)

    }

    /**
     * Returns the mask_file of every mask whose capture_id is in captureIds, using one IN query
     * rather than one query per id.
     */
    override fun findCapturesByIds(type: CaptureType, captureIds: List<Long>): DbRow {
        val tableName = getMaskTableName(type)
        val builder = QueryBuilder(50, null)
        builder.select(tableName, true, "mask_file")
        builder.from(tableName)
        builder.whereIn(tableName, "capture_id", captureIds)
        return database().query(builder.toString(), TypedCursor.DataType.STRING)
    }


    /**
     * Inserts one full capture row per capture into the table of the given type and returns
     * insertAll's result. project_id is set to precomputedCapturePathId for every row, not to a
     * value taken from the capture. The type argument, not each capture's own type, picks the
     * table and whether whitepage fields are written, so every capture in the set must be of that
     * type.
     */
    override fun getIdsForType(type: CaptureType, captures: Set<BaseCapture>, precomputedCapturePathId: Long): List<Long> {
        val fileValuesValues = ArrayList<TypedContentValues>(captures.size)
        val tableValues = ArrayList<TableValues>(1)

        for (capture in captures) {

            val contentValues = TypedContentValues()
            // The date is stored as text through DateFormats.formatDbDate.
            contentValues.putString("created_at", capture.date()?.let { DateFormats.formatDbDate(it) })
            contentValues.putLong("project_id", precomputedCapturePathId)

            contentValues.putString("photo", capture.photo)
            contentValues.putString("original_photo", capture.originalPhoto)
            contentValues.putFloat("fov", capture.fov)

            contentValues.putFloat("position_x", capture.cameraPosition.x)
            contentValues.putFloat("position_y", capture.cameraPosition.y)
            contentValues.putFloat("position_z", capture.cameraPosition.z)

            contentValues.putFloat("direction_x", capture.cameraDirection.x)
            contentValues.putFloat("direction_y", capture.cameraDirection.y)
            contentValues.putFloat("direction_z", capture.cameraDirection.z)

            contentValues.putFloat("up_x", capture.cameraUp.x)
            contentValues.putFloat("up_y", capture.cameraUp.y)
            contentValues.putFloat("up_z", capture.cameraUp.z)

            contentValues.putFloat("original_position_x", capture.originalCameraPosition.x)
            contentValues.putFloat("original_position_y", capture.originalCameraPosition.y)
            contentValues.putFloat("original_position_z", capture.originalCameraPosition.z)

            contentValues.putFloat("original_direction_x", capture.originalCameraDirection.x)
            contentValues.putFloat("original_direction_y", capture.originalCameraDirection.y)
            contentValues.putFloat("original_direction_z", capture.originalCameraDirection.z)

            contentValues.putFloat("original_up_x", capture.originalCameraUp.x)
            contentValues.putFloat("original_up_y", capture.originalCameraUp.y)
            contentValues.putFloat("original_up_z", capture.originalCameraUp.z)

            contentValues.putString("lines", capture.lines())

            if (type == CaptureType.WHITEPAGE) {
                // Same cast rule as in addCaptureMasks: a WHITEPAGE row needs a WhitePageCapture.
                val whitePageCapture = capture as WhitePageCapture
                // populate data for whitepage
                putWhitePageFields(contentValues, whitePageCapture)

            }

            fileValuesValues.add(contentValues)

        }

        val tableName = getCaptureTableName(type)
        tableValues.add(TableValues(tableName, fileValuesValues))
        return database().insertAll(tableValues)
    }

    /**
     * Inserts a mask row for each capture whose mask is valid and returns insertAll's result;
     * invalid masks add no row. The table comes from type, not from each capture.
     */
    override fun getIds(type: CaptureType, captures: Set<BaseCapture>): List<Long> {
        val captureMaskValues = ArrayList<TypedContentValues>(captures.size)
        val tableValues = ArrayList<TableValues>(1)
        for (capture in captures) {
            val captureMaskValue = buildMaskRow(capture)
            if (captureMaskValue != null) {
                captureMaskValues.add(captureMaskValue)
            }
        }
        tableValues.add(TableValues(getMaskTableName(type), captureMaskValues))
        return database().insertAll(tableValues)
    }

    /**
     * Deletes every mask row of the given capture by capture_id; the capture row itself stays.
     */
    override fun markCaptured(type: CaptureType, captureId: Long) {
        val tableName = getMaskTableName(type)
        database().delete(tableName, QueryBuilder.utils.equalsLong(tableName, "capture_id", captureId))
    }

    /**
     * Find the right db table name for the specific capture type.
     *
     * @param type the type we want to get the table name.
     * @return the table name associated
     */
    fun getCaptureTableName(type: CaptureType): String {
        // Only USER and WHITEPAGE have tables; any other type throws, and so does each method that
        // calls this.
        when (type) {
            CaptureType.USER -> return "user_capture"
            CaptureType.WHITEPAGE -> return "whitepage_capture"
            else -> throw IllegalArgumentException("Unsupported capture type : $type")
        }
    }

    /**
     * Find the right db table name for the specific capture mask type.
     *
     * @param type the type we want to get the table name.
     * @return the table name associated
     */
    fun getMaskTableName(type: CaptureType): String {
        // Mirrors getCaptureTableName: each capture table has exactly one mask table, and other
        // types throw the same way.
        when (type) {
            CaptureType.USER -> return "user_capture_mask"
            CaptureType.WHITEPAGE -> return "whitepage_capture_mask"
            else -> throw IllegalArgumentException("Unsupported capture type : $type")
        }
    }

}
