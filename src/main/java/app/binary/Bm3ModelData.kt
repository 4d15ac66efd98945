/*
 * A ModelBinaryData holder for a bm3 archive that adds the map from bin file name to stream index.
 */
package app.binary

import model.binary.ModelBinaryData

/**
 * The binary side of a model read from a bm3 archive: the streams of its bin files, then of its
 * texture pack when it has one, with its json (data), the stream index of each bin file by name and the
 * stream index of the pack (binaryIndex).
 */
class Bm3ModelData : ModelBinaryData<Any>() {
    /**
     * Starts empty; a name absent from the map has no stream index.
     */
    var binIndexes: Map<String, Int> = emptyMap()

    init {
        // -1 when the archive has no texture pack; the material loaders read the pack at binaryIndex.
        binaryIndex = -1
    }
}
