/*
 * Queues a CmdEditorLoad on the shared CommandFactory that carries the given image as the editor's
 * mask. It does nothing when there is no file or ModelUtils has no instance.
 */
package app.configuration

import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.CmdEditorLoad
import app.dorraren.ConfiguratorController
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import java.io.File

/**
 * Shows [file] (the capture photo being corrected) in the eraser editor as its preview. Without a
 * file, or before the 3D view exists, nothing is loaded.
 */
class ImageFileApplier(private val file: File?) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val image = file ?: return
        if (!ModelUtils.hasInstance()) {
            return
        }
        val factory = CommandFactory.instance
        val command = CmdEditorLoad(factory.project)
        // The Pixmap reads the whole file here, on the calling thread, before the command is
        // queued; maskPath is set to null, leaving the command with the pixels alone.
        command.mask = Pixmap(FileHandle(image))
        command.maskPath = null
        factory.addCommand(command)
    }
}
