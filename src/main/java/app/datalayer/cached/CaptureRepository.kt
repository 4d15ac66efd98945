/*
 * Turns stored capture rows into capture objects and streams them. loadCaptures maps the given
 * categories by id, runs one product search over those ids, and emits each row through readCapture
 * on the computation scheduler. readCapture fills one temp data object that is reused for every
 * row, then builds the capture and attaches its stored documents.
 */
package app.datalayer.cached

import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Captures data layer with useful queries. */
internal class CaptureRepository(instance: DataLayerManager) : AbstractDataLayer(instance) {

	/** Read a capture row. */
	internal fun readCapture(row: DbRow, ascendants: Map<Long, Category>, temp: ServerCapture.ServerCaptureTempData): ServerCapture {
		// Columns are read by fixed index, 0 to 14, so this order must match the search's column
		// order.
		temp.id = row.getLong(0)
		temp.name = row.getString(1)
		temp.description = row.getString(2)
		temp.catalog = manager.getCatalogs().fetchCatalog(row.getLong(3))
		temp.focalLength = row.getBigDecimalOrZero(4)
		temp.sensorHeight = row.getBigDecimalOrZero(5)
		temp.positionX = row.getBigDecimalOrZero(6)
		temp.positionY = row.getBigDecimalOrZero(7)
		temp.positionZ = row.getBigDecimalOrZero(8)
		temp.rotationW = row.getBigDecimalOrZero(9)
		temp.rotationX = row.getBigDecimalOrZero(10)
		temp.rotationY = row.getBigDecimalOrZero(11)
		temp.rotationZ = row.getBigDecimalOrZero(12)
		temp.position = row.getLong(13)
		// Column 14 holds the parent id; an id missing from the map gives a null parent.
		temp.parent = ascendants[row.getLong(14)]

		// Set up object.
		val capture = ServerCapture(temp)
		DataLayerManager.instance!!.getDocuments().attachDocument(capture)
		// Parent sorting is only kept when exactly one category was loaded; with two categories it
		// is switched off.
		if (ascendants.size != 1) capture.disableParentSorting()
		return capture
	}

	/**
	 * Load the captures of the given [categories], on the computation scheduler.
	 */
	internal fun loadCaptures(categories: Collection<Category>): Flowable<ServerCapture> = Flowable.create({ subscriber ->
		try {
			// Keyed by category id, so a repeated id keeps the last category given.
			val catalogs = mutableMapOf<Long, Category>().also { every ->
				categories.forEach { every[it.id()] = it }
			}
			// Empty input skips the query and just completes with no items.
			if (categories.isNotEmpty()) {
				// Sorting is taken from the first category's catalog only.
				val sorting = categories.first().catalog().sorting().serverCaptures
				val cursor = manager.storage.catalogView().productSearchActions()
					.searchProducts(null, catalogs.keys, sorting)
				cursor.use {
					val temp = ServerCapture.ServerCaptureTempData()
					// Stops early once the subscriber cancels; use closes the cursor either way.
					while (!subscriber.isCancelled && it.moveToNext()) subscriber.onNext(readCapture(it, catalogs, temp))
				}
			}
		} catch(e: Exception) { subscriber.onError(e); return@create }
		// Reached only if no error was signalled above, so onComplete never follows onError.
		try { if (!subscriber.isCancelled) subscriber.onComplete() } catch (e: Exception) { subscriber.onError(e) }
	}, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
}
