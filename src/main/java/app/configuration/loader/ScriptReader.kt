/*
 * Loads the script at construction and then walks through it. The current batch is kept apart from
 * the queued ones, and a camera index steps through the current batch's camera positions for each
 * configuration. Callers advance with keepsCurrentConfiguration after each screenshot, call
 * skipCurrentProduct on a failure and call nextBatch when a batch is done.
 */
package app.configuration.loader

import app.common.json.JsonParser
import app.tween.TweenController.TweenParams
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import java.io.File

/**
 * Reads the script file of the internal tools from the general downloads directory: the script to run and
 * the batches of products it runs on, one batch after the other.
 */
class ScriptReader {
    val scriptName: String
    /** The batches left after the current one. */
    val batches: MutableList<ConfigurationBatch>
    var batch: ConfigurationBatch
        private set
    /** The camera position of the current configuration; -1 before its first screenshot. */
    private var cameraIndex = -1

    init {
        // Reading happens in the constructor, so a missing or unreadable file makes constructing
        // ScriptReader throw.
        val file = File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, SCRIPT_FILE_NAME))
        val json = JsonParser.parse(file.readText())
        scriptName = json.getStringOrEmpty("script")
        batches = json.getChildArray("batches").map { ConfigurationBatch(it) }.toMutableList()
        require(batches.isNotEmpty()) { "The script $SCRIPT_FILE_NAME has no batch" }
        batch = batches.removeAt(0)
    }

    /** Moves to the next batch. */
    fun nextBatch() {
        // batches must not be empty here, because removeAt(0) throws IndexOutOfBoundsException on
        // an empty list.
        batch = batches.removeAt(0)
        cameraIndex = -1
    }

    fun hasNextProducts(): Boolean = batch.hasProductsToProcess() || batches.any { it.hasProductsToProcess() }

    /** The naming keys of the batch's camera positions, or null when it has none. */
    fun screenshotSuffixes(): List<String>? = batch.cameraPositions.map { it.key }.takeIf { it.isNotEmpty() }

    /** The camera position of the next screenshot; the default camera when the batch sets none. */
    fun cameraSettings(): ScriptStep =
            batch.cameraPositions.getOrNull(batch.index) ?: ScriptStep("", TweenParams(), null, null)

    /**
     * Moves to the next camera position of the current configuration, and tells whether the
     * configuration must stay queued for a later position.
     */
    fun keepsCurrentConfiguration(): Boolean {
        val count = batch.cameraPositions.size
        // With three positions, successive calls give indexes 0, 1 and 2 and return true, true and
        // false, then wrap to 0. With no positions the index stays 0 and false is returned.
        cameraIndex = if (cameraIndex + 1 < count) cameraIndex + 1 else 0
        batch.index = cameraIndex
        return cameraIndex < count - 1
    }

    /** The current configuration failed: its remaining camera positions are dropped. */
    fun skipCurrentProduct() {
        // With three positions and index 0, the index becomes 1. The next
        // keepsCurrentConfiguration then moves to 2 and returns false, which releases the
        // configuration.
        cameraIndex = maxOf(cameraIndex, batch.cameraPositions.size - 2)
    }

    companion object {
        const val SCRIPT_FILE_NAME = "script.json"
    }
}
