/*
 * Loads the current capture's photo into the line editor: it decodes the photo into a Pixmap and
 * queues LineEditorLoadCommand with the capture's lines string as its name. Nothing happens
 * outside LINE_EDITOR mode, without a model instance, or when there is no photo.
 */
package app.capture.actions

import app.command.CommandFactory
import app.command.ModelUtils
import app.command.action.LineEditorLoadCommand
import app.dorraren.ConfiguratorController
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File

internal object ShowLinePhotoAction : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        val sceneManager = controller.sceneController
        if (sceneManager.mode3d != Mode3d.LINE_EDITOR) return
        val capture: BaseCapture? = sceneManager.currentState.project
            .environment().currentBaseCapture()
        if (!ModelUtils.hasInstance()) return
        val displayedPhoto = capture?.photoToDisplay()
        // A null capture gives a null photo and so a null file, which returns below; that is why
        // capture can be dereferenced with !! further down.
        val file = if (displayedPhoto == null) null else File(displayedPhoto)
        if (file == null) return
        // The image is decoded from disk during this call, and a file that cannot be read makes
        // the Pixmap constructor throw.
        val image = Pixmap(FileHandle(file))
        val name: String? = capture!!.lines()
        val factory = CommandFactory.instance
        val command = LineEditorLoadCommand(factory.project)
        command.image = image
        command.name = name
        command.onDone = null
        command.onFail = null
        factory.addCommand(command)
    }
}
