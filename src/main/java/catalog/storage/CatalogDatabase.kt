/*
 * Upgrades the catalog cache database and, when coming from a version below 119, first moves the
 * app's external files directory into internal storage. The move runs before the shared migration
 * steps in DatabaseHelper. If the copy throws, the remote preferences are synced afterwards, and
 * any error from that sync goes to SilentErrorHandler.
 */
package catalog.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.common.function.Callback
import app.crash.report.CrashReport
import app.core.common.data.database.AppDatabaseHolder
import app.core.common.data.database.DatabaseModule
import org.apache.commons.io.FileUtils
import java.io.File

class CatalogDatabase(context: Context) :
	DatabaseHelper(context, DatabaseModule.instance!!.configurationStore,
	"catalog_cache.db", 134, false) {

	/* Companion object */
	companion object { var instance: CatalogDatabase? = null }

	/* Override methods */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		//Migrate app specific files to internal storage
		var resetRemote = false
		// Example: an upgrade from 118 runs this move, while one from 119 or later skips it.
		if(oldVersion < 119) {
			val previousDirectory = context.getExternalFilesDir(null)
			if(previousDirectory != null && previousDirectory.exists()) {
				// Set before the copy so that any throw below leaves it true; it is cleared only
				// once the copy and rename calls return.
				resetRemote = true
				try {
					val newDirectory = context.filesDir
					// Clears the internal files directory so the renamed copy can take its name.
					newDirectory.deleteRecursively()
					val targetDirectory = newDirectory.parentFile
					FileUtils.copyDirectoryToDirectory(previousDirectory, targetDirectory)
					val movedDirectory = File(targetDirectory, previousDirectory.name)
					// The copy keeps the external directory's name inside the internal parent, so
					// it is renamed to the internal directory's name.
					movedDirectory.renameTo(File(targetDirectory, newDirectory.name))
					resetRemote = false
				} catch(_: Throwable) {}
			}
		}
		//Execute remaining migration steps normally
		super.onUpgrade(db, oldVersion, newVersion)
		//Reset remote if the files could not be migrated
		if(resetRemote) AppDatabaseHolder.instance!!.preferences.sync(true,
			null, SilentErrorHandler)
	}

	//Reports errors silently
	object SilentErrorHandler: Callback<Any?> {
		/**
		 * Only a non-null Throwable may be passed; the cast throws for anything else.
		 */
		override fun call(parameter: Any?) {
			val error = parameter as Throwable
			val report = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error)
			report.report()
		}
	}
}
