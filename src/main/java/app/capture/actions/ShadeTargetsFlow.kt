/*
 * Serves as an Item.Factory: each create call builds a fresh item from the controller's draft as
 * it is at that moment and the pose fixed when the flow was built; detectedPage is only kept for
 * readers of the flow.
 */
package app.capture.actions

import app.documents.files.DocumentFiles
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import d.a.a.b.g.geometry.Item
import d.a.a.b.g.geometry.Vector32
import java.io.File

/**
 * Builds the item of a new white page capture from a detection: the draft's photo is stored as a
 * unique copy under the capture name given to [create], and the detected camera pose goes into the
 * item's position (camera position), rotation (direction) and size (up vector), with the draft's
 * field of view as weight.
 */
class ShadeTargetsFlow(
    private val controller: WhitePageController,
    /** Name of the detected page, as the detection reported it. */
    val detectedPage: String,
    private val cameraPosition: Vector32,
    private val cameraDirection: Vector32,
    private val cameraUp: Vector32
) : Item.Factory<Item> {

    override fun create(title: String): Item {
        // The controller must hold a draft when create runs, or the !! throws.
        val draft = controller.draft!!
        return Item().apply {
            // The title becomes what updateUniqueFile returns, not the title passed in.
            this.title = Model.files().updateUniqueFile(
                null,
                draft.mainPhoto(),
                File(DocumentFiles.directoryFor(DirectoryType.USER_CAPTURE), title).absolutePath
            )
            position = Vector32(cameraPosition)
            rotation = Vector32(cameraDirection)
            size = Vector32(cameraUp)
            weight = controller.computeFieldOfView()
        }
    }
}
