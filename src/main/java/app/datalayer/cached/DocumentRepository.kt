package app.datalayer.cached

import app.common.Pair2
import app.configurator3.documentQuery
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import app.documents.files.DocumentFiles
import app.targets.errors.StorageException
import app.targets.loader.DataRequirement
import app.util.LruCache
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.documents.FileType
import com.talrerel.osmose.core.model.enums.documents.FileableType
import com.talrerel.osmose.core.model.interfaces.Documentable
import com.talrerel.osmose.core.model.interfaces.DocumentableWithKeys
import com.talrerel.osmose.core.model.interfaces.Modelable
import com.talrerel.osmose.core.model.interfaces.VideoableSingle
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableWithKeys
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.VideoFile
import java.io.File
import java.io.IOException

/**
 * Data layer asset object, used to load or bind additional assets to models.
 *
 * Documents are bound to their targets by the [attachDocument] method.
 */
class DocumentRepository(instance: DataLayerManager) : AbstractDataLayer(instance) {
	/** Cache of the ids of deleted document rows. */
	@JvmField val documentCache = LruCache<Long, Boolean>(1000)

	internal companion object {
		/** Set of pending documents requests in pairs with their fileables reference. */
		@JvmField val pendingDocuments: MutableSet<Pair2<Long, String>> = mutableSetOf()

		/** Set of file types loaded for the catalog. */
		@JvmField val CATALOG_FILE_TYPES: Set<String> = setOf("catalogbackground", "xmlfile", "datfile", "project", "ttf")

		/** Catalog file types plus photos. */
		@JvmField val PHOTO_FILE_TYPES: Set<String> = CATALOG_FILE_TYPES.toMutableSet().apply { add("photo") }

		/** Extra file types loaded for products. */
		@JvmField val HOME_FILE_TYPES: Set<String> = setOf("homepage", "shortcut", "trend")
	}

	override fun clearCache() = documentCache.clear()

	/** Read a [Document] row. */
	internal fun readDocument(content: DbRow, i: Int = 0): Document = Document(
		content.getLong(i),
		content.getLong(i+1),
		content.getString(i+2),
		content.getLong(i+3),
		content.getLong(i+4),
		content.getLong(i+5),
		FileType.fromValue(content.getString(i+8)),
		content.getLong(i+6),
		FileableType.fromValue(content.getString(i+7)),
		content.getStringOrNull(i+9),
		content.getBoolean(i+10)
	)

	/** Documents types for a given [downloadMode]. */
	internal fun fileTypesFor(downloadMode: DataRequirement): Set<String> = when(downloadMode) {
		app.targets.loader.DataRequirement.REQUIRED -> setOf()
		app.targets.loader.DataRequirement.REQUIRED_WITH_MINIMAL_DATA -> CATALOG_FILE_TYPES
		app.targets.loader.DataRequirement.ALL, app.targets.loader.DataRequirement.REQUIRED_WITH_PHOTOS -> PHOTO_FILE_TYPES
	}

	/**
	 * Attach the stored documents of the provided [target] object to it.
	 *
	 * Limit imposed : only the fileable type of the first target is queried.
	 */
	fun attachDocument(target: Documentable) = attachDocuments(listOf(target))
	fun attachDocuments(targets: Collection<Documentable>) {
		val fileTypes = mutableSetOf<String>()
		// Insertion-ordered set, so the ids reach the query in the order the targets were given; a
		// repeated fileable id is stored once.
		val fileableIds = linkedSetOf<Long>()
		// Several targets can share one fileable id; every one of them receives the documents
		// loaded for that id.
		val originFileables = mutableMapOf<Long, MutableList<Documentable>>()
		// Only the first target's fileable type is kept, so a mixed list queries with that single
		// type and targets of other types get nothing bound.
		var fileableType: String? = null // Force one type of fileables for each wishes.
		for (target in targets) {
			val fileableInfo = target.fileableInfo
			fileableIds.add(fileableInfo.second)
			originFileables.getOrPut(fileableInfo.second) { mutableListOf() }.add(target)
			if (fileableType == null) fileableType = fileableInfo.first
			if (target is DocumentableWithKeys) fileTypes += target.documentKeys()
			if (target is PhotoableSingle) fileTypes += "photo"
			if (target is PhotoableMultiple) fileTypes += "photo"
			if (target is PhotoableWithKeys) fileTypes += target.photoKeys()
			if (target is Modelable) fileTypes.addAll(DocumentFiles.fileTypes)
			if (target is VideoableSingle) fileTypes += "videofile"
		}
		// With no targets there is nothing to query, so no connection is opened.
		if (fileableIds.isNotEmpty()) {
			val documents = queryDocuments(fileTypes, fileableIds, fileableType)

			// Bind the loaded documents to their targets
			for (document in documents) {
				// Every loaded document has a fileable id taken from the requested ids, so the
				// lookup is expected to succeed; the first target of that id decides which kinds
				// of binding apply to all targets sharing it.
				val docFile = originFileables[document.fileableId()]!!.first()

				//	loading single field types
				if (docFile is DocumentableWithKeys) for (key in docFile.documentKeys()) if (document.url() != null && document.fileType() == key)
					for (eachTarget in originFileables[document.fileableId()]!!) (eachTarget as DocumentableWithKeys).setDocument(key, document)

				//	loading single object types
				if (docFile is PhotoableSingle && document.fileType() == "photo") {
					// A photo row without a url still clears the single photo by setting null,
					// while keyed documents and photos are set only when a url is present.
					val picture = if (document.url() != null) Photo(document) else null
					for (eachTarget in originFileables[document.fileableId()]!!) (eachTarget as PhotoableSingle).setPhoto(picture)
				}
				if (docFile is PhotoableMultiple && document.fileType() == "photo") {
					if (document.url() != null) for (eachTarget in originFileables[document.fileableId()]!!) (eachTarget as PhotoableMultiple).photos().add(Photo(document))
					// Sorting runs after each photo row, even one without a url, so the list stays
					// ordered as rows arrive.
					for (eachTarget in originFileables[document.fileableId()]!!) (eachTarget as PhotoableMultiple).photos().sort()
				}
				if (docFile is PhotoableWithKeys) for (key in docFile.photoKeys()) if (document.url() != null && document.fileType() == key)
					for (eachTarget in originFileables[document.fileableId()]!!) (eachTarget as PhotoableWithKeys).setPhoto(key, Photo(document))

				// loading models
				if (docFile is Modelable && document.fileType() in DocumentFiles.fileTypes) {
					// Models are only appended, so calling this twice on the same target adds the
					// same documents again.
					for (eachTarget in originFileables[document.fileableId()]!!) if(document.url() != null) (eachTarget as Modelable).models().add(document)
				}

				// loading videos
				if (docFile is VideoableSingle && document.fileType() == "videofile") {
					// As with single photos, a video row without a url sets the video to null.
					val vid = if (document.url() != null) VideoFile(document) else null
					for (eachTarget in originFileables[document.fileableId()]!!) (eachTarget as VideoableSingle).setVideo(vid)
				}
			}
		}
	}

	/** Load from db the documents with the given [documentIds]. */
	internal fun loadDocuments(documentIds: Set<Long>): List<Document> {
		val ret = mutableListOf<Document>()
		manager.storage.catalogView().documentQuery(
			documentIds = documentIds
		).use {
			while (it.moveToNext()) ret += readDocument(it)
		}
		return ret
	}

	/** Load documents from db. */
	internal fun queryDocuments(fileTypes: Set<String>, fileableIds: Set<Long>, fileableType: String?): List<Document> {
		val ret = mutableListOf<Document>()

		val connection = manager.storage.catalogView()
		connection.documentQuery(
			fileTypes = fileTypes,
			fileableIds = fileableIds,
			fileableType = fileableType
		).use {
			while (it.moveToNext()) ret += readDocument(it)
		}
		return ret
	}

	/** Fetch xml marker file. Throws a [StorageException] if no marker file is available. */
	internal fun getMarkerFile(): File {
		// An empty fileable id set together with the "markerset" type selects the marker
		// documents; only the first result is used.
		var file = queryDocuments(fileTypes = setOf("xmlfile"), fileableIds = setOf(), fileableType = "markerset").takeIf { it.isNotEmpty() }
			?.let {
				try {
					DocumentFiles.getOrDownload(it[0], fileTypeDestinationFolder = false)
						?.takeIf { it.exists() }
				} catch (e: IOException) {
					// A failed download is treated like a missing file, so the caller only sees
					// the StorageException below.
					null
				}
			}

		// The throw makes this assignment never complete; the function returns a file or throws.
		if (file == null) file = Model.instance().text(Strings.ERROR_NO_MARKER).let { throw StorageException(it) }
		return file
	}

	/** Return [true] if there are documents for the given [downloadMode] in db. */
	fun hasDocuments(downloadMode: DataRequirement, allowPartials: Boolean): Boolean {
		val missing: Long
		val required = fileTypesFor(downloadMode)
		// A mode that requires no file type has all its documents.
		if (required.isEmpty()) return true
		val connection = manager.storage.catalogView().filterActions()
		connection.filterBy(
			required,
			extraFileTypesFor(downloadMode),
			allowPartials
		).use {
			// The count of the mode's documents still to download; with partials allowed the
			// ignored ones are not counted.
			missing = if (it.moveToNext()) it.getLong(0) else 0L
		}
		return missing == 0L
	}

	/** Extra file types for a given [downloadMode]. */
	internal fun extraFileTypesFor(downloadMode: DataRequirement): Set<String> = when (downloadMode) {
		// Only ALL has extra types; REQUIRED_WITH_PHOTOS loads the photo types without the
		// home types.
		app.targets.loader.DataRequirement.REQUIRED, app.targets.loader.DataRequirement.REQUIRED_WITH_MINIMAL_DATA, app.targets.loader.DataRequirement.REQUIRED_WITH_PHOTOS -> setOf()
		app.targets.loader.DataRequirement.ALL -> HOME_FILE_TYPES
	}

	/** Mark the document of [id] as downloaded, so it leaves the documents to download.
	 * [documentCache] is updated with the [id] of the document.
	 */
	fun deleteDocument(id: Long) {
		manager.storage.catalogView().filterActions().removeFilterBy(id)
		// The id is recorded even when no row matched, since the result of the update is not
		// checked.
		documentCache.put(id, true)
	}

	/** Mark the document of [id] as ignored: its download failed for good and is not retried. */
	fun discardDocument(id: Long) {
		manager.storage.catalogView().filterActions().selectFilter(id)
	}
}
