/*
 * Keeps one local database for the app, creating its storages on demand, building their tables on
 * first install and moving older schemas forward one version at a time. Each StorageType constant
 * carries a creator lambda. get runs that lambda once and caches the result in storages, so the
 * typed accessors, onCreate and onUpgrade all work on the same storage instances. onUpgrade either
 * runs every numbered migration step after the stored version or, for schemas older than 13, drops
 * the tables of every storage and returns true. Most steps rebuild a table by renaming it,
 * creating the new shape, copying rows with explicit column lists, dropping the renamed copy and
 * recreating the index.
 */
package app.cache.capture

import app.catalog.view2.OptionsView
import app.core.common.data.access.stores.local.ConfigurationStore
import app.core.common.data.access.stores.local.CaptureStore
import app.core.common.data.access.stores.local.PreferenceStore
import app.core.common.data.access.stores.local.ProjectStore
import app.core.common.data.access.stores.local.TagStore
import app.core.common.data.database.BaseDatabase
import app.core.common.data.database.schema.TempProjectTagLinksSchema
import app.core.common.data.database.schema.tables.FurnitureConfigurationAccessoryTable
import app.core.common.data.database.schema.tables.FurnitureConfigurationShadeTable
import app.core.common.data.database.schema.tables.FurnitureConfigurationTable
import app.core.common.data.database.schema.tables.LocalTagLinkTable
import app.core.common.data.database.schema.tables.LocalTagTable
import app.core.common.data.database.schema.tables.PreferencesTable
import app.core.common.data.database.schema.tables.ProjectDeleteTrigger
import app.core.common.data.database.schema.tables.UserCaptureTable
import app.core.common.data.database.schema.tables.WhitepageCaptureMaskTable
import app.core.common.data.database.schema.tables.WhitepageCaptureTable

/**
 * Extends BaseDatabase, which supplies db and the onCreate/onUpgrade hooks overridden here, and
 * implements OptionsView by returning the storages held in this class as store interfaces.
 */
class StorageDatabase : BaseDatabase(), OptionsView {

    @JvmField
    val storages = HashMap<StorageType, StorageTable>()

    /**
     * Each accessor goes through get, so the first call creates and caches the storage, then casts
     * it to its concrete class; if a creator returned another class, the cast would throw
     * ClassCastException.
     */
    override fun tag(): TagStore = this[StorageType.TAGS] as TagStorage
    override fun preferences(): PreferenceStore = this[StorageType.PREFERENCES] as PreferencesStorage
    override fun project(): ProjectStore = this[StorageType.PROJECTS] as ProjectStorage
    /**
     * catalog() is backed by the ENVIRONMENTS storage rather than a storage type of its own, so it
     * shares its instance with any other caller of this[StorageType.ENVIRONMENTS].
     */
    override fun catalog(): CaptureStore = this[StorageType.ENVIRONMENTS] as EnvironmentsStorage
    override fun configuration(): ConfigurationStore = this[StorageType.CONFIGURATION] as ConfigurationStorage

    // Returns the storage of the given type, creating and caching it on first use
    operator fun get(storageType: StorageType): StorageTable {
        // A lookup miss runs the creator lambda of the enum constant with this database as its
        // argument. Later calls get the cached object, so storages created during onCreate are the
        // same ones the accessors return.
        var storage: StorageTable? = storages[storageType]
        if (storage == null) {
            storage = storageType.creator(this)
            // Storing the new storage before returning it is what makes later lookups reuse it
            // instead of running the creator again.
            storages[storageType] = storage
        }
        return storage
    }

    /**
     * Called when the database is first created; it builds the schema by asking every storage for
     * its tables instead of running SQL here.
     */
    override fun onCreate() {
        // StorageType.values() yields the constants in declaration order, so BOOKMARKS creates its
        // tables first and PROJECTS last; every createTables call therefore runs after the calls
        // of the constants above it.
        for (storageType in StorageType.values()) {
            // this[storageType] also fills the storages cache, so after onCreate every storage
            // type has an instance.
            this[storageType].createTables()
        }
    }

    /**
     * Returns true only when the stored schema is too old to migrate and every storage's tables
     * were dropped. Otherwise it runs the SQL steps for each version from oldVersion + 1 through
     * newVersion and returns false.
     */
    override fun onUpgrade(oldVersion : Int, newVersion : Int) : Boolean {
        // Stays false on the incremental path and becomes true only in the oldVersion < 13 branch;
        // it both triggers the table drop below and becomes the return value.
        var singleRowAction = false

        // A schema at version 13 or newer is migrated in place; version 13 itself is the lowest
        // starting point, so its first step is 14.
        if (oldVersion < 13) {
            // too far back in time, drop everything
            singleRowAction = true
        } else {
            // incremental upgrade
            for (version in oldVersion + 1..newVersion) {
                // The steps run in ascending order because each later step copies from the columns
                // an earlier one created. For example, oldVersion 33 and newVersion 36 run steps
                // 34, 35 and 36. Versions 20 and 37 have no case and fall to the empty else
                // branch, as does any version above 40. If newVersion is not above oldVersion, the
                // range is empty and nothing runs.
                when (version) {
                   // The mask rows point at room_capture through capture_id, and the cascade
                   // clause declares that a capture's masks go with it when it is deleted; the
                   // index supports lookups of masks by capture.
                   14 -> {
                        // Create the capture mask table and its index
                        db!!.execSql("CREATE TABLE room_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES room_capture (_id) ON DELETE CASCADE )")
                        // The index name is reused by later steps, so step 18 drops it by this
                        // exact name before renaming the mask table.
                        db!!.execSql("CREATE INDEX room_capture_mask_capture_id_idx ON room_capture_mask(capture_id ASC)")
                    }

                    // Rebuilds room_capture to add the original_* columns; every copied row starts
                    // with its originals equal to its current values.
                    15 -> {
                        // Create a temporary copy of the table.
                        db!!.execSql("ALTER TABLE room_capture RENAME TO TempRoomCapture")
                        // The renamed table keeps its index under the old name, so the name is
                        // freed here before the CREATE INDEX below reuses it.
                        db!!.execSql("DROP INDEX IF EXISTS room_capture_room_id_idx;")
                        db!!.execSql("CREATE TABLE room_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,room_id INTEGER NOT NULL,photo TEXT NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,fov REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (room_id) REFERENCES room (_id) ON DELETE CASCADE )")
                        db!!.execSql("CREATE INDEX room_capture_room_id_idx ON room_capture(room_id ASC)")
                        // The SELECT lists position_x..up_z twice: once for the current columns
                        // and again for the original_* columns. A row with position_x 1.5
                        // therefore gets original_position_x 1.5.
                        db!!.execSql("INSERT INTO room_capture (_id,created_at,room_id,photo,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,fov,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,room_id,photo,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z FROM TempRoomCapture")

                        // Dropping the renamed copy also removes anything still attached to it, so
                        // it must come after the INSERT has copied every row.
                        db!!.execSql("DROP TABLE TempRoomCapture")
                    }

                    // Adds room_config to both room and cart. Every copied row gets a null
                    // room_config, so no existing room or cart item is linked to a configuration
                    // after this step.
                    16 -> {

                        // rebuild the room table with room_config
                        db!!.execSql("ALTER TABLE room RENAME TO TempRoom")
                        // ON DELETE SET NULL means removing the configuration leaves the room row
                        // in place with an empty room_config instead of deleting the room.
                        db!!.execSql("CREATE TABLE room (_id INTEGER PRIMARY KEY,updated_at DATETIME NOT NULL,room_config INTEGER, FOREIGN KEY (room_config) REFERENCES furniture_configuration (_id) ON DELETE SET NULL )")
                        // Runs the ownership the other way: deleting a room deletes the
                        // configuration it pointed at, using old.room_config from the deleted row.
                        // A null room_config matches no row, so nothing is deleted for rooms that
                        // never got one.
                        db!!.execSql("CREATE TRIGGER IF NOT EXISTS room_main_configuration_cleanup AFTER DELETE ON room BEGIN DELETE FROM furniture_configuration WHERE _id = old.room_config; END;")
                        db!!.execSql("INSERT INTO room(_id,updated_at,room_config) SELECT _id,updated_at,null FROM TempRoom")
                        db!!.execSql("DROP TABLE TempRoom")

                        // rebuild the cart table with room_config
                        db!!.execSql("ALTER TABLE cart RENAME TO TempCartItem")
                        // A cart row has two links to furniture_configuration. Deleting the item's
                        // own configuration_id cascades and removes the cart row, while deleting
                        // the room_config only nulls that column.
                        db!!.execSql("CREATE TABLE cart (_id INTEGER PRIMARY KEY,configuration_id INTEGER,quantity INTEGER,room_config INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE, FOREIGN KEY (room_config) REFERENCES furniture_configuration (_id) ON DELETE SET NULL )")
                        // Like the room trigger, this deletes a removed cart item's room
                        // configuration; the item's configuration_id row is not touched by it.
                        db!!.execSql("CREATE TRIGGER IF NOT EXISTS cart_room_configuration_cleanup AFTER DELETE ON cart BEGIN DELETE FROM furniture_configuration WHERE _id = old.room_config; END;")
                        db!!.execSql("INSERT INTO cart(_id,configuration_id,quantity,room_config) SELECT _id,configuration_id,quantity,null FROM TempCartItem")
                        db!!.execSql("DROP TABLE TempCartItem")
                    }

                    // Moves the stored photo into the new required original_photo column and makes
                    // photo nullable, so a row can hold an original without an edited image.
                    17 -> {
                        // Create a temporary copy of the table.
                        db!!.execSql("ALTER TABLE room_capture RENAME TO TempRoomCapture")
                        // Frees the index name held by the renamed table, as in step 15, because
                        // the same name is created again a few lines below.
                        db!!.execSql("DROP INDEX IF EXISTS room_capture_room_id_idx")
                        // Build on previous table
                        db!!.execSql("CREATE TABLE room_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,room_id INTEGER NOT NULL,photo TEXT,original_photo TEXT NOT NULL,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (room_id) REFERENCES room (_id) ON DELETE CASCADE )")
                        db!!.execSql("CREATE INDEX room_capture_room_id_idx ON room_capture(room_id ASC)")

                        // Transfer table rows. The old photo becomes the original photo, photo is left null.
                        db!!.execSql("INSERT INTO room_capture(_id,created_at,room_id,photo,original_photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,room_id,null,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempRoomCapture")

                        db!!.execSql("DROP TABLE TempRoomCapture")
                    }

                    // Turns rooms into projects and room captures into user captures, keeping
                    // every _id so the links between rows still match after the copy.
                    18 -> {
                        // Create a temporary copy of the table.
                        db!!.execSql("ALTER TABLE room RENAME TO TempRoom")
                        // The new project table has no room_config column, so the
                        // room-to-configuration link added in step 16 is not copied. Dropping
                        // TempRoom below also removes the trigger that was attached to room.
                        db!!.execSql("CREATE TABLE project (_id INTEGER PRIMARY KEY,updated_at DATETIME NOT NULL,environment_type TEXT )")
                        // Transfer table rows.
                        db!!.execSql("INSERT INTO project(_id,updated_at,environment_type) SELECT _id,updated_at,'user_capture' FROM TempRoom")

                        db!!.execSql("DROP TABLE TempRoom")

                        // Create a temporary copy of the table.
                        db!!.execSql("ALTER TABLE room_config_relationship RENAME TO TempRoomConfig")
                        // Both foreign keys cascade, so a relationship row goes away when either
                        // its project or its configuration is deleted.
                        db!!.execSql("CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,config_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (config_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
                        // Transfer table rows, the old room_id becomes project_id.
                        db!!.execSql("INSERT INTO project_config_relationship(_id,project_id,config_id) SELECT _id,room_id,config_id FROM TempRoomConfig")

                        db!!.execSql("DROP TABLE TempRoomConfig")

                        // Completes the ownership: deleting a relationship row, including one
                        // removed by the project cascade above, also deletes the configuration it
                        // referenced.
                        db!!.execSql("CREATE TRIGGER IF NOT EXISTS room_configuration_cleanup AFTER DELETE ON project_config_relationship BEGIN DELETE FROM furniture_configuration WHERE _id  = old.config_id; END;")

                        // Create temporary copy of the room capture table
                        db!!.execSql("ALTER TABLE room_capture RENAME TO TempUserCapture")
                        // Must run before the CREATE INDEX below, which creates a new index under
                        // a different name; the old room index is gone once TempUserCapture is
                        // dropped.
                        db!!.execSql("DROP INDEX IF EXISTS room_capture_room_id_idx")
                        // Create the user capture table
                        db!!.execSql("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,photo TEXT,original_photo TEXT NOT NULL,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql("CREATE INDEX user_capture_project_id_idx ON user_capture(project_id ASC)")
                        // Transfer table rows, the old room_id becomes project_id
                        db!!.execSql("INSERT INTO user_capture(_id,created_at,project_id,photo,original_photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,room_id,photo,original_photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture")
                        // Drop TempUserCapture
                        db!!.execSql("DROP TABLE TempUserCapture")

                        // Create temporary copy of the room capture masks
                        db!!.execSql("DROP INDEX IF EXISTS room_capture_mask_capture_id_idx")
                        // The index is dropped before the rename here, the reverse of the order
                        // used for the capture tables, but either way its name is free before the
                        // new index is created at the end of this step.
                        db!!.execSql("ALTER TABLE room_capture_mask RENAME TO TempRoomMasks")
                        // Create the user capture mask table
                        db!!.execSql("CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )")
                        db!!.execSql("INSERT INTO user_capture_mask(_id,capture_id,mask_file,mask_vector) SELECT _id,capture_id,mask_file,mask_vector FROM TempRoomMasks")
                        db!!.execSql("DROP TABLE TempRoomMasks")
                        // Created after the copy, so the index is built once over the copied rows
                        // instead of being updated row by row during the INSERT.
                        db!!.execSql("CREATE INDEX user_capture_mask_capture_id_idx ON user_capture_mask(capture_id ASC)")
                    }
                    // Adds a project name, with an empty string for every existing project, and
                    // creates two tables keyed by project_id.
                    19 -> {
                        // add name to the project table, rebuild it and transfer data
                        db!!.execSql("ALTER TABLE project RENAME TO TempProject")
                        db!!.execSql("CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT )")

                        // environment_type is written as the literal 'user_capture' instead of
                        // being copied from TempProject, so any other value stored in that column
                        // is replaced.
                        db!!.execSql("INSERT INTO project(_id,name,updated_at,environment_type) SELECT _id,'',updated_at,'user_capture' FROM TempProject")

                        db!!.execSql("DROP TABLE TempProject")

                        // new table: 3D room environments
                        db!!.execSql("CREATE TABLE environment_room_3D (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,configuration_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
                        // Both new tables index project_id, the column the cascade and project
                        // lookups use; precomputed_capture gets no cleanup trigger in this step.
                        db!!.execSql("CREATE INDEX environment_room_3D_project_id_idx ON environment_room_3D(project_id ASC)")

                        // new table: precomputed captures
                        db!!.execSql("CREATE TABLE precomputed_capture (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,precomputed_capture_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql("CREATE INDEX precomputed_capture_project_id_idx ON precomputed_capture(project_id ASC)")
                    }
                    // The cart is emptied rather than migrated, so every cart item stored before
                    // this step is lost. The recreated table links items to a project through
                    // linked_project instead of room_config.
                    21 -> {
                        // clear and recreate the cart table
                        db!!.execSql("DELETE FROM cart")
                        // Dropping cart also drops the cart_room_configuration_cleanup trigger
                        // from step 16, and the recreated table does not bring it back.
                        db!!.execSql("DROP TABLE cart")
                        // The cascade on linked_project declares that deleting a project removes
                        // the cart items linked to it; similarity_hashcode gets its own index for
                        // lookups by that value.
                        db!!.execSql("CREATE TABLE cart (_id INTEGER PRIMARY KEY,similarity_hashcode INTEGER,configuration_id INTEGER,quantity INTEGER,linked_project INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE, FOREIGN KEY (linked_project) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql("CREATE INDEX cart_configuration_id_idx ON cart(configuration_id ASC)")
                        db!!.execSql("CREATE INDEX cart_similarity_hashcode_idx ON cart(similarity_hashcode ASC)")

                        // keep existing projects, adding photo and visibility columns
                        db!!.execSql("ALTER TABLE project RENAME TO TempProject")
                        db!!.execSql("CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN )")

                        // Existing projects get no photo and is_visible 1, so every migrated
                        // project starts visible.
                        db!!.execSql("INSERT INTO project(_id,name,updated_at,environment_type,project_photo,is_visible) SELECT _id,name,updated_at,environment_type,null,1 FROM TempProject")

                        db!!.execSql("DROP TABLE TempProject")

                        // Deleting a 3D room environment row also deletes its
                        // furniture_configuration, matching the cleanup triggers used for the
                        // other configuration links.
                        db!!.execSql("CREATE TRIGGER IF NOT EXISTS room_environment_cleanup AFTER DELETE ON environment_room_3D BEGIN DELETE FROM furniture_configuration WHERE _id = old.configuration_id; END;")
                    }
                    // Replaces the accessory relationship column with accessory_id and adds
                    // placement columns. Every existing row is filled with fixed marker values
                    // instead of real placement data.
                    22 -> {
                        // create temp table for the accessory relationships
                        db!!.execSql("ALTER TABLE furniture_configuration_accessory RENAME TO Tempfurniture_configuration_accessory")

                        db!!.execSql("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER NOT NULL,location_id INTEGER,location_internal_id TEXT,level INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")

                        // Each migrated accessory gets parent_id -2, location_id -1,
                        // location_internal_id old_system and level -1. accessory_relationship_id
                        // is copied into accessory_id, so a row with accessory_relationship_id 7
                        // now has accessory_id 7.
                        db!!.execSql("INSERT INTO furniture_configuration_accessory(_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,level) SELECT _id,configuration_id,accessory_relationship_id,-2,-1,\"old_system\",-1 FROM Tempfurniture_configuration_accessory")

                        db!!.execSql("DROP TABLE Tempfurniture_configuration_accessory")
                        // Created after the copy and the drop, once the name held by the renamed
                        // table is gone with it.
                        db!!.execSql("CREATE INDEX furniture_configuration_accessory_configuration_id_idx ON furniture_configuration_accessory(configuration_id ASC)")
                    }
                    // Creates the tag tables and the triggers that keep them in step; the category
                    // index SQL comes from LocalTagTable rather than being written out here.
                    23 -> {
                        // build tag tables
                        db!!.execSql("CREATE TABLE local_tag (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,category TEXT NOT NULL )")

                        db!!.execSql(LocalTagTable.CATEGORY_NAME_INDEX)

                        // new table as tags will have many to many relation
                        db!!.execSql("CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY,taggable_type TEXT NOT NULL,taggable_id INTEGER NOT NULL,tag_id INTEGER NOT NULL, FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE )")
                        // The links table gets two indexes from LocalTagLinkTable constants, one
                        // for the taggable columns and one for tag_id.
                        db!!.execSql(LocalTagLinkTable.TAGGABLE_INDEX)
                        db!!.execSql(LocalTagLinkTable.TAG_ID_INDEX)
                        // this is needed to cleanup tags w/o associated records
                        db!!.execSql("CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup AFTER DELETE ON local_tag_link BEGIN DELETE FROM local_tag WHERE _id = old.tag_id AND NOT EXISTS ( SELECT _id FROM local_tag_link WHERE local_tag_link.tag_id = local_tag._id); END;")

                        // clean up tag links when a project is removed
                        db!!.execSql("CREATE TRIGGER IF NOT EXISTS project_delete_cleanup AFTER DELETE ON project BEGIN DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"project\"; END;")
                    }
                    // Adds a staging table for project tag links and a relationship_id column to
                    // the accessory and shade tables.
                    24 -> {
                        // create temp Project Tag Links schema
                        db!!.execSql("CREATE TABLE TempProjectTagLinks (_id INTEGER PRIMARY KEY,project_id INTEGER,category INTEGER )")
                        // The index SQL comes from TempProjectTagLinksSchema and is run right
                        // after the table it indexes is created.
                        db!!.execSql(TempProjectTagLinksSchema.PROJECT_ID_INDEX_COPY)

                        // change to the accessory table, add relationship_id column
                        db!!.execSql("ALTER TABLE furniture_configuration_accessory RENAME TO furniture_configuration_accessory_temp")
                        // Unlike step 22, parent_id is declared without NOT NULL here, so later
                        // inserts may leave it empty.
                        db!!.execSql("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,level INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")

                        // transfer the data
                        db!!.execSql("INSERT INTO furniture_configuration_accessory(_id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,level) SELECT _id,0,configuration_id,accessory_id,parent_id,location_id,location_internal_id,level FROM furniture_configuration_accessory_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_accessory_temp")
                        db!!.execSql(FurnitureConfigurationAccessoryTable.CONFIGURATION_ID_INDEX)

                        // repeat the above with shade table
                        db!!.execSql("ALTER TABLE furniture_configuration_shade RENAME TO furniture_configuration_shade_temp")
                        db!!.execSql("CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")

                        // transfer the data
                        db!!.execSql("INSERT INTO furniture_configuration_shade(_id,relationship_id,configuration_id,shade_id,zone_id,material_ids,parent_id,opaque,rotated) SELECT _id,0,configuration_id,shade_id,zone_id,\"\",parent_id,opaque,rotated FROM furniture_configuration_shade_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_shade_temp")
                        // Creates the shade index from its table class constant once the old shade
                        // table and its index have been dropped.
                        db!!.execSql(FurnitureConfigurationShadeTable.CONFIGURATION_ID_INDEX)
                    }
                    // Adds variant_id to furniture_configuration and sets it to null on every
                    // existing row.
                    25 -> {
                        // No DROP INDEX precedes this rename; the old index stays on the renamed
                        // table and is dropped together with it below.
                        db!!.execSql("ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,variant_id INTEGER )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,variant_id) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,null FROM furniture_configuration_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_temp")
                        // Steps 25, 26, 28 and 38 each recreate the index from a different
                        // FurnitureConfigurationTable constant after their rebuild.
                        db!!.execSql(FurnitureConfigurationTable.FURNITURE_ID_INDEX)
                    }
                    // Adds param_count, param_depth, param_height and param_width, all null for
                    // existing configurations.
                    26 -> {
                        db!!.execSql("ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,variant_id INTEGER,param_count INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,variant_id,param_count,param_depth,param_height,param_width) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,variant_id,null,null,null,null FROM furniture_configuration_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_temp")
                        db!!.execSql(FurnitureConfigurationTable.FURNITURE_ID_INDEX_2)
                    }
                    // Adds location_internal_id_suffix to accessories; existing rows get null
                    // while every other column, including relationship_id, is copied.
                    27 -> {
                        db!!.execSql("ALTER TABLE furniture_configuration_accessory RENAME TO furniture_configuration_accessory_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")

                        // transfer the data
                        db!!.execSql("INSERT INTO furniture_configuration_accessory(_id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,location_internal_id_suffix,level) SELECT _id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,null,level FROM furniture_configuration_accessory_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_accessory_temp")

                        // get index in place
                        db!!.execSql(FurnitureConfigurationAccessoryTable.CONFIGURATION_ID_INDEX_2)
                    }
                    // Inserts assembly_theme_id after theme_id. The INSERT names each column, so
                    // the new position does not shift the copied values.
                    28 -> {
                        db!!.execSql("ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_count INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_count,param_depth,param_height,param_width) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,null,variant_id,param_count,param_depth,param_height,param_width FROM furniture_configuration_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_temp")
                        db!!.execSql(FurnitureConfigurationTable.FURNITURE_ID_INDEX_3)
                    }
                    // Adds tables for whitepage captures and their masks, with the same camera
                    // columns as user_capture and the same mask columns as user_capture_mask.
                    29 -> {
                        db!!.execSql("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,photo TEXT,original_photo TEXT NOT NULL,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureTable.PROJECT_ID_INDEX)

                        // In this step the mask's capture_id foreign key is declared against
                        // user_capture; step 30 rebuilds the table with the key against
                        // whitepage_capture.
                        db!!.execSql("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureMaskTable.CAPTURE_ID_INDEX)
                    }
                    // Adds focal_length and sensor_size, null for existing rows, to both capture
                    // tables, adds detected_page to whitepage captures and rebuilds the whitepage
                    // mask table.
                    30 -> {
                        db!!.execSql("ALTER TABLE user_capture RENAME TO TempUserCapture")
                        // Frees the index name before the rebuild, because the index from
                        // UserCaptureTable.PROJECT_ID_INDEX is created again on the new table.
                        db!!.execSql("DROP INDEX IF EXISTS user_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length REAL,sensor_size REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(UserCaptureTable.PROJECT_ID_INDEX)

                        // Transfer table rows.
                        db!!.execSql("INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,project_id,original_photo,photo,fov,null,null,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture")
                        db!!.execSql("DROP TABLE TempUserCapture")

                        db!!.execSql("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                        db!!.execSql("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length REAL,sensor_size REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureTable.PROJECT_ID_INDEX_2)

                        // detected_page is NOT NULL in the new table, so existing whitepage
                        // captures get a constant instead of null to satisfy that constraint.
                        db!!.execSql("INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page) SELECT _id,created_at,project_id,original_photo,photo,fov,null,null,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,\"\" FROM TempWhitePageCapture")
                        db!!.execSql("DROP TABLE TempWhitePageCapture")

                        db!!.execSql("ALTER TABLE whitepage_capture_mask RENAME TO TempWhitePageCaptureMask")
                        db!!.execSql("DROP INDEX IF EXISTS whitepage_capture_mask_capture_id_idx")

                        // The rebuilt mask table declares capture_id against whitepage_capture
                        // with a cascade; mask rows keep their _id and capture_id during the copy.
                        db!!.execSql("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES whitepage_capture (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureMaskTable.CAPTURE_ID_INDEX_2)
                        db!!.execSql("INSERT INTO whitepage_capture_mask(_id,capture_id,mask_file,mask_vector) SELECT _id,capture_id,mask_file,mask_vector FROM TempWhitePageCaptureMask")
                        db!!.execSql("DROP TABLE TempWhitePageCaptureMask")
                    }
                    // Splits focal length and sensor size into x and y columns in both capture
                    // tables and adds gravity and gyroscope columns to whitepage captures.
                    31 -> {
                        db!!.execSql("ALTER TABLE user_capture RENAME TO TempUserCapture")
                        db!!.execSql("DROP INDEX IF EXISTS user_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(UserCaptureTable.PROJECT_ID_INDEX_2)

                        // Transfer table rows.
                        db!!.execSql("INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,project_id,original_photo,photo,fov,focal_length,focal_length,sensor_size,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture")
                        db!!.execSql("DROP TABLE TempUserCapture")

                        db!!.execSql("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                        db!!.execSql("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureTable.PROJECT_ID_INDEX_3)

                        // Besides the split focal and sensor values, detected_page is reset to a
                        // constant and all six gravity and gyroscope columns start null.
                        db!!.execSql("INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z) SELECT _id,created_at,project_id,original_photo,photo,fov,focal_length,focal_length,sensor_size,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,\"\",null,null,null,null,null,null FROM TempWhitePageCapture")
                        db!!.execSql("DROP TABLE TempWhitePageCapture")
                    }
                    // Removes the focal length and sensor size columns from user_capture and adds
                    // camera resolution columns to whitepage_capture.
                    32 -> {
                        db!!.execSql("ALTER TABLE user_capture RENAME TO TempUserCapture")
                        db!!.execSql("DROP INDEX IF EXISTS user_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(UserCaptureTable.PROJECT_ID_INDEX_3)

                        // Transfer table rows.
                        db!!.execSql("INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture")
                        db!!.execSql("DROP TABLE TempUserCapture")

                        db!!.execSql("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                        db!!.execSql("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")

                        // cam_max_resolution_x and cam_max_resolution_y are NOT NULL, which is why
                        // the copy below must supply a value for every existing row.
                        db!!.execSql("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureTable.PROJECT_ID_INDEX_4)

                        // the camera max resolution can't be recovered here, it is set to 0
                        db!!.execSql("INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page,cam_max_resolution_x,cam_max_resolution_y,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page,0,0,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z FROM TempWhitePageCapture")
                        db!!.execSql("DROP TABLE TempWhitePageCapture")
                    }
                    // Adds a position and a rotation to each accessory, all NOT NULL, so every
                    // existing row needs explicit values in the copy.
                    33 -> {
                        db!!.execSql("ALTER TABLE furniture_configuration_accessory RENAME TO furniture_configuration_accessory_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")

                        // Existing accessories get position (0, 0, 0) and rotation (x 0, y 0, z 0,
                        // w 1), which is the identity quaternion, meaning no rotation.
                        db!!.execSql("INSERT INTO furniture_configuration_accessory(_id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,location_internal_id_suffix,level,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w) SELECT _id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,location_internal_id_suffix,level,0,0,0,0,0,0,1 FROM furniture_configuration_accessory_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_accessory_temp")

                        // The third accessory index constant is used, after the old index went
                        // away with the dropped temp table.
                        db!!.execSql(FurnitureConfigurationAccessoryTable.CONFIGURATION_ID_INDEX_3)
                    }
                    // Adds a nullable lines column to both capture tables; every existing capture
                    // gets null and all other columns are copied unchanged.
                    34 -> {
                        db!!.execSql("ALTER TABLE user_capture RENAME TO TempUserCapture")
                        db!!.execSql("DROP INDEX IF EXISTS user_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(UserCaptureTable.PROJECT_ID_INDEX_4)

                        // Transfer table rows.
                        db!!.execSql("INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,lines) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,null FROM TempUserCapture")
                        db!!.execSql("DROP TABLE TempUserCapture")

                        db!!.execSql("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                        db!!.execSql("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")

                        db!!.execSql("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                        db!!.execSql(WhitepageCaptureTable.PROJECT_ID_INDEX_5)

                        // lines is placed before detected_page in the new whitepage table; the
                        // explicit column lists keep each copied value in its matching column.
                        db!!.execSql("INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,lines,detected_page,cam_max_resolution_x,cam_max_resolution_y,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,null,detected_page,cam_max_resolution_x,cam_max_resolution_y,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z FROM TempWhitePageCapture")
                        db!!.execSql("DROP TABLE TempWhitePageCapture")
                    }
                    // Adds param_type and param_door_width; param_door_width is null for all
                    // existing rows, and param_type is set by the UPDATE below.
                    35 -> {
                        db!!.execSql("ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_type,param_count,param_door_width,param_depth,param_height,param_width) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,null,param_count,null,param_depth,param_height,param_width FROM furniture_configuration_temp")

                        // configurations with a width parameter get the 'optimum_classic' parameter type
                        db!!.execSql("UPDATE furniture_configuration SET param_type = 'optimum_classic' WHERE furniture_configuration.param_width IS NOT NULL")

                        // The temp table is dropped after the UPDATE, but the UPDATE only reads
                        // the new table, so this order does not affect its result.
                        db!!.execSql("DROP TABLE furniture_configuration_temp")
                    }
                    // Adds is_hidden_main_project, set to 0 for every existing project, while
                    // name, photo and is_visible are copied.
                    36 -> {
                        // new param 'hidden main project'
                        db!!.execSql("ALTER TABLE project RENAME TO project_temp")

                        db!!.execSql("CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN,is_hidden_main_project BOOLEAN )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO project(_id,name,updated_at,environment_type,project_photo,is_visible,is_hidden_main_project) SELECT _id,name,updated_at,environment_type,project_photo,is_visible,0 FROM project_temp")

                        db!!.execSql("DROP TABLE project_temp")
                        // dropping project_temp dropped its tag link cleanup trigger, so it is created again
                        db!!.execSql(ProjectDeleteTrigger.CREATE_TRIGGER_SQL)
                    }
                    // Adds predefined_project_origin_id after furniture_id, null for every
                    // existing configuration, and rebuilds the furniture index with the fourth
                    // constant.
                    38 -> {
                        // add the predefined project origin column
                        db!!.execSql("ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,predefined_project_origin_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO furniture_configuration(_id,furniture_id,predefined_project_origin_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_type,param_count,param_door_width,param_depth,param_height,param_width) SELECT _id,furniture_id,null,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_type,param_count,param_door_width,param_depth,param_height,param_width FROM furniture_configuration_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_temp")
                        db!!.execSql(FurnitureConfigurationTable.FURNITURE_ID_INDEX_4)
                    }
                    // Adds rotation_offset to shades, null for existing rows, while material_ids
                    // and relationship_id are copied as they are.
                    39 -> {
                        // new param 'rotation offset'
                        db!!.execSql("ALTER TABLE furniture_configuration_shade RENAME TO furniture_configuration_shade_temp")

                        db!!.execSql("CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER,rotation_offset INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")

                        // run the data transfer
                        db!!.execSql("INSERT INTO furniture_configuration_shade(_id,relationship_id,configuration_id,shade_id,zone_id,material_ids,parent_id,opaque,rotated,rotation_offset) SELECT _id,relationship_id,configuration_id,shade_id,zone_id,material_ids,parent_id,opaque,rotated,null FROM furniture_configuration_shade_temp")

                        db!!.execSql("DROP TABLE furniture_configuration_shade_temp")
                        db!!.execSql(FurnitureConfigurationShadeTable.CONFIGURATION_ID_INDEX_2)
                    }
                    // Only creates a table; the SQL comes from
                    // PreferencesTable.CREATE_TABLE_SQL_LEGACY and no existing data is moved.
                    40 -> {
                        // create the preferences table
                        db!!.execSql(PreferencesTable.CREATE_TABLE_SQL_LEGACY)
                    }
                    else -> {
                    }
                }
            }
        }

        // Drops only when the old schema was below 13; incremental migrations never reach this
        // loop.
        if (singleRowAction) {
            // delete all tables
            for (storageType in StorageType.values()) {
                // Goes through get, so a storage not yet in the cache is created first just to
                // drop its tables. The drop order is the enum declaration order, as in onCreate.
                this[storageType].dropTables()
            }
        }

        // Callers can tell from this flag whether the tables were dropped (true) or migrated in
        // place (false).
        return singleRowAction
    }

    /**
     * Each constant stores a creator that builds its storage from a StorageDatabase. The
     * declaration order also sets the order of createTables in onCreate and dropTables in
     * onUpgrade.
     */
    enum class StorageType(val creator: (StorageDatabase) -> StorageTable) {
        /**
         * The creator calls the matching StorageFactories entry and casts its result to
         * StorageTable, so a factory returning another type would throw ClassCastException here,
         * the first time get needs that type.
         */
        BOOKMARKS({ it ->
            StorageFactories.BOOKMARKS(it) as StorageTable
        }),
        /**
         * CART has no typed accessor in this class; it is reached only through get, onCreate and
         * onUpgrade.
         */
        CART({ it ->
            StorageFactories.CART(it) as StorageTable
        }),
        CONFIGURATION({ it ->
            StorageFactories.CONFIGURATION(it) as StorageTable
        }),
        ENVIRONMENTS({ it ->
            StorageFactories.ENVIRONMENTS(it) as StorageTable
        }),
        TAGS({ it ->
            StorageFactories.TAGS(it) as StorageTable
        }),
        /**
         * PREFERENCES backs preferences(), which casts the storage to PreferencesStorage.
         */
        PREFERENCES({ it ->
            StorageFactories.PREFERENCES(it) as StorageTable
        }),
        /**
         * PROJECTS is declared last, so its tables are created after those of every other storage
         * type in onCreate.
         */
        PROJECTS({ it ->
            StorageFactories.PROJECTS(it) as StorageTable
        });
    }
}
