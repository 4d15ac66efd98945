package app.datalayer.cached

import app.common.Pair2
import app.data.cached.AbstractDataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.objects.server.Video

/**
 * Loads [Video] from data
 */
internal class VideoLoader(instance: DataLayerManager) : AbstractDataLayer(instance) {
    /**
     * Map the current line of a database request to a new model object
     * and returns directly the couple ID of the first column : new model object.
     */
    fun mapVideo(source: DbRow, data: Video.VideoTempData): Pair2<Long, Video> {
        // Column 0 holds the owner id that becomes the pair key. Column 1 holds the video's own
        // id.
        val dependency = source.getLong(0)
        data.id = source.getLong(1)
        // The catalog is looked up by the id in column 2. The data object is refilled on each
        // call, so Video(data) must copy its fields.
        data.catalog = manager.catalogs.fetchCatalog(source.getLong(2))
        data.name = source.getString(3)
        data.reference = source.getString(4)
        data.position = source.getLong(5)
        return Pair2<Long, Video>(dependency, Video(data))
    }
}
