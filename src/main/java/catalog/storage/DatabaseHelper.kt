/*
 * Adapts Android's SQLiteOpenHelper to the app's DatabaseImplementation, so a DatabaseListener
 * drives schema creation and upgrades while its reads and writes land in SQLite. The constructor
 * attaches itself to the listener and then opens the writable database, so onCreate, onUpgrade and
 * onOpen can run from inside the constructor. During those callbacks the handed-in database is
 * stored in activeDb, and getDatabase routes every operation to it until the callback clears it.
 * Typed rows are copied into ContentValues by fillValues, and queries return a CursorWrapper that
 * reads columns by index.
 */
package catalog.storage

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.core.common.data.database.BaseDatabase
import app.core.common.data.database.DatabaseImplementation
import app.core.common.data.database.DatabaseListener
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.TypedCursor
import java.math.BigDecimal

open class DatabaseHelper(
	pContext: Context,
	val baseDatabase: DatabaseListener,
	databaseName: String,
	version: Int,
	val foreignKeys: Boolean,
) : SQLiteOpenHelper(pContext,
	databaseName, null, version),
	DatabaseImplementation {

	/* Data */
	protected var activeDb: SQLiteDatabase? = null
	/**
	 * Declared before init so it is already set when subclass upgrade code runs during the
	 * constructor.
	 */
	protected val context = pContext
	val writableDb: SQLiteDatabase

	/* Constructor */
	init {
		(baseDatabase as BaseDatabase).attach(this)
		// Opening here may fire onCreate or onUpgrade before this field is assigned, which is why
		// those callbacks rely on activeDb.
		writableDb = writableDatabase
	}

	/* Database implementation */
	override fun setTransactionSuccessful() { getDatabase().setTransactionSuccessful() }
	override fun delete(tableName: String, whereClause: String?) =
		getDatabase().delete(tableName, whereClause, null)
	override fun count(table: String, whereClause: String?) =
		DatabaseUtils.queryNumEntries(getDatabase(), table, whereClause).toInt()
	override fun endTransaction() { getDatabase().endTransaction() }
	override fun execSql(sqlStatement: String) { getDatabase().execSQL(sqlStatement) }
	override fun insert(tableName: String, toReplace: TypedContentValues) =
		insertRecord(tableName, toReplace, true)
	/**
	 * Ids come back in order: every row of the first table, then the rows of the next.
	 * insertOrThrow throws on a failed row, and earlier rows stay inserted unless the caller holds
	 * a transaction.
	 */
	override fun insertAll(toInsert: List<TableValues>): List<Long> {
		val result = java.util.ArrayList<Long>(2)
		for(table in toInsert) {
			for(row in table.contentValuesList) {
				val values = ContentValues()
				fillValues(row, values)
				result.add(getDatabase().insertOrThrow(table.tableName, null, values))
			}
		}
		return result
	}
	override fun insertOrReplace(tableName: String, toInsert: TypedContentValues) =
		insertRecord(tableName, toInsert, true)
	override fun beginTransaction() { getDatabase().beginTransaction() }
	override fun query(sqlQuery: String, vararg dataTypes: TypedCursor.DataType): TypedCursor =
		CursorWrapper(getDatabase(), sqlQuery, dataTypes)

	/**
	 * The same whereClause is applied to every row. Example: two rows whose clause matches three
	 * records each return 6.
	 */
	override fun updateAll(toUpdate: List<TableValues>, whereClause: String): Int {
		var rowsAffectedCount = 0
		for(table in toUpdate) {
			for(row in table.contentValuesList) {
				val values = ContentValues()
				fillValues(row, values)
				rowsAffectedCount += getDatabase().update(table.tableName, values, whereClause, null)
			}
		}
		return rowsAffectedCount
	}

	/* Protected methods */
	//Inside the open helper callbacks the database handed to them is used
	protected fun getDatabase() = activeDb ?: writableDb

	/* Private methods */
	private fun insertRecord(toInsert: String, row: TypedContentValues, replace: Boolean): Long {
		val values = ContentValues()
		fillValues(row, values)
		return if(replace) getDatabase().replaceOrThrow(toInsert, null, values)
		else getDatabase().insertOrThrow(toInsert, null, values)
	}

	/**
	 * ContentValues.put overwrites, so a key present in several maps keeps the value from the
	 * later map, with strings written last.
	 */
	private fun fillValues(row: TypedContentValues, values: ContentValues) {
		for(pair in row.booleans.entries) { values.put(pair.key, pair.value) }
		for(pair in row.doubles.entries) { values.put(pair.key, pair.value) }
		for(pair in row.integers.entries) { values.put(pair.key, pair.value) }
		for(pair in row.floats.entries) { values.put(pair.key, pair.value) }
		for(pair in row.longs.entries) { values.put(pair.key, pair.value) }
		for(pair in row.strings.entries) { values.put(pair.key, pair.value) }
	}

	/* Helper methods */
	override fun onCreate(db: SQLiteDatabase) {
		activeDb = db
		baseDatabase.onCreate()
		activeDb = null
	}

	override fun onOpen(db: SQLiteDatabase) {
		activeDb = db
		super.onOpen(db)
		if(!db.isReadOnly && foreignKeys) {
			db.execSQL("PRAGMA foreign_keys=ON")
			db.execSQL("PRAGMA recursive_triggers=ON")
		}
		activeDb = null
	}

	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		activeDb = db
		// When the listener returns true, the schema is rebuilt through onCreate on the same
		// database. onCreate clears activeDb itself, and it is cleared again here.
		if(baseDatabase.onUpgrade(oldVersion, newVersion)) onCreate(db)
		activeDb = null
	}

	/* Private classes */
	private class CursorWrapper(database: SQLiteDatabase, sql: String, dataTypes: Array<out TypedCursor.DataType>) :
		TypedCursor(arrayOf(*dataTypes)) {
		/**
		 * The query runs as soon as the wrapper is built, and each hasNextRow call advances one
		 * row.
		 */
		private val cursor = database.rawQuery(sql, null)
		override fun close() { cursor.close() }
		override fun hasNextRow() = cursor.moveToNext()
		override fun readBigDecimal(index: Int) = if(cursor.isNull(index)) null
			else BigDecimal(cursor.getDouble(index))
		/**
		 * Any stored value above zero reads as true, so 0 and negative values read as false.
		 */
		override fun readBoolean(index: Int) = if(cursor.isNull(index)) null
			else cursor.getLong(index) > 0
		override fun readLong(index: Int) = if(cursor.isNull(index)) null
			else cursor.getLong(index)
		override fun readString(index: Int) = cursor.getString(index)
	}
}
