/*
 * Upgrades the local database with foreign keys enabled. When coming from a version below 37, it
 * rewrites the stored file paths in several tables so that they point into internal storage
 * instead of the external files directory. The shared migration runs first. Then, for each listed
 * table, every row's _id and path columns are read, and the changed values are written back to
 * that row by _id.
 */
package catalog.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.core.common.data.database.DatabaseModule
import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor

class LocalDatabase(context: Context) : DatabaseHelper(context,
	DatabaseModule.instance!!.tagStore, "local_database.db", 40, true) {

	/* Companion object */
	companion object { var instance: LocalDatabase? = null }

	/* Override methods */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		super.onUpgrade(db, oldVersion, newVersion)
		if(oldVersion < 37) {
			// The super call clears activeDb, and writableDb is not assigned yet while the
			// constructor is opening the database, so the upgrade handle is set again here.
			activeDb = db
			val oldPath = context.getExternalFilesDir(null)?.absolutePath
			// No external files directory means there is no old prefix to replace.
			if(oldPath != null) {
				val newPath = context.filesDir.absolutePath
				migratePaths(oldPath, newPath, "project", "project_photo")
				migratePaths(oldPath, newPath, "user_capture", "photo", "original_photo")
				migratePaths(oldPath, newPath, "whitepage_capture", "photo", "original_photo")
				migratePaths(oldPath, newPath, "user_capture_mask", "mask_file")
				migratePaths(oldPath, newPath, "whitepage_capture_mask", "mask_file")
			}
			activeDb = null
		}
	}

	/* Private methods */
	private fun migratePaths(oldPath: String, newPath: String, tableName: String,
		vararg columnNames: String) {
		//Create type list
		val typeSequence: MutableList<TypedCursor.DataType> = mutableListOf(TypedCursor.DataType.LONG)
		// The cursor types follow the select order: _id as LONG, then one STRING per column. For
		// example, two columns give LONG, STRING, STRING.
		typeSequence.addAll((1 .. columnNames.size).map { TypedCursor.DataType.STRING })
		//List matching rows
		val selectQuery = QueryBuilder().apply {
			select(tableName, false, "_id", *columnNames)
			from(tableName)
		}.toString()
		query(selectQuery, *typeSequence.toTypedArray()).use { cursor ->
			while(cursor.moveToNext()) {
				val toReplace = TypedContentValues()
				var replaceAny = false
				// The columns map from cursor index i to columnNames[i - 1].
				for(i in 1 .. columnNames.size) { //First column is ID
					val currentString = cursor.getStringOrNull(i)
					if(currentString != null) {
						replaceAny = true
						// Case-sensitive replacement of every occurrence. For example, a value of
						// oldPath + "/a.jpg" becomes newPath + "/a.jpg".
						val newString = currentString.replace(oldPath, newPath, false)
						toReplace.putString(columnNames[i - 1], newString)
					}
				}
				// Any non-null column triggers an update, even when no text changed, and only the
				// row with this _id is updated.
				if(replaceAny) updateAll(listOf(TableValues(tableName, listOf(toReplace))),
					QueryBuilder.utils.equalsLong(tableName, "_id", cursor.getLong(0)))
			}
		}
	}
}
