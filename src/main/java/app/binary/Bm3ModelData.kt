package app.binary

import model.binary.ModelBinaryData

/**
 * The binary side of a model read from a bm3 archive: the streams of its bin files, then of its
 * texture pack when it has one, with its json, the stream index of each bin file by name and the
 * stream index of the pack.
 */
class Bm3ModelData : ModelBinaryData<Any>() {
    /** The model's json: the data that the model loader parses. */
    var json: String?
        get() = data as String?
        set(value) {
            data = value
        }
    var binIndexes: Map<String, Int> = emptyMap()
    /** -1 when the archive has no texture pack; the material loaders read the pack at [binaryIndex]. */
    var packIndex: Int
        get() = binaryIndex
        set(value) {
            binaryIndex = value
        }

    init {
        binaryIndex = -1
    }
}
