/*
 * Exposes editor and scene state as Kotlin flows for a DataRepository. GdxCommandSource takes
 * observables from the CommandFactory project or the EditorScene background controller and
 * converts them with asFlow. It then wraps each in a private Flow class that maps every upstream
 * element into a repository type. Two of those mappers write images to disk through
 * saveScreenshotTo before emitting file paths. Only the user capture chain runs upstream on
 * Dispatchers.Default.
 */
package app.editor.commands

import app.command.CommandFactory
import app.configurator3.asFlow
import app.controller2.AppController
import app.documents.files.DocumentFiles
import app.editor.fill.FillSnapshot
import app.editor.line.LineShape
import app.editor.model.EditorCallback
import d.a.a.b.g.geometry.EditAction
import d.a.a.b.g.geometry.Item
import d.a.a.b.g.geometry.NamePair
import d.a.a.b.g.geometry.Tag2
import d.a.a.b.g.geometry.Vector32
import app.render.model.Material2
import app.repository.DataRepository
import app.ui.editor.EditorScene
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn

/**
 * Each override builds a new wrapper flow on every call, and no state is kept between calls.
 */
class GdxCommandSource : DataRepository {

    /**
     * Emits the emptyClick status of the gesture controller, not any network state.
     */
    override suspend fun isOnline(): Flow<Boolean> {
        return CommandFactory.instance.project.gestureController.emptyClick.status.asFlow()
    }

    /**
     * The fill editor history emits arrays of editor actions, and they are mapped to EditAction
     * lists.
     */
    override suspend fun fetchCategories(): Flow<List<EditAction>> {
        return CommandFactory.instance.project.fillEditor.history.asFlow().editorStatesFlow()
    }

    /**
     * Each LineShape from the line editor cache becomes a Tag2.
     */
    override suspend fun fetchPriceList(): Flow<Tag2> {
        return CommandFactory.instance.project.lineEditor.cache.asFlow().lineShapeFlow()
    }

    /**
     * Each fill snapshot is saved as a mask image, then emitted as its path and name.
     */
    override suspend fun fetchConfiguration(): Flow<NamePair> {
        return CommandFactory.instance.project.fillEditor.snapshots.asFlow().editorImageFlow()
    }

    override suspend fun fetchUserCaptures(): Flow<UserCapture> {
        // saving the capture images happens off the caller's dispatcher
        return EditorScene.getInstance().backgroundController.scenes.asFlow().userCaptureFlow()
            .flowOn(Dispatchers.Default)
    }
}

/**
 * Turns each Material2 into one UserCapture built from a factory, with no buffering.
 */
private class UserCaptureFlow(private val source: Flow<Material2>) : Flow<UserCapture> {

    override suspend fun collect(collector: FlowCollector<UserCapture>) {
        source.collect {
            // The factory captures the current material; the name passed to create becomes the
            // saved file name.
            val captureFactory = object : Item.Factory<Item> {
                override fun create(name: String): Item {
                    return Item().apply {
                        position = Vector32(it.position.x, it.position.y, it.position.z)
                        rotation = Vector32(it.rotation.x, it.rotation.y, it.rotation.z)
                        size = Vector32(it.scale.x, it.scale.y, it.scale.z)
                        // Weight takes the material opacity, and the texture is disposed only
                        // after it has been saved.
                        weight = it.opacity

                        // save the texture on disk
                        val textureFile = AppController.getAppImplementation().saveScreenshotTo(
                            it.texture,
                            DocumentFiles.directoryFor(DirectoryType.USER_CAPTURE),
                            name,
                            true
                        )
                        // reference the new file path
                        title = textureFile.absolutePath
                        // dispose the texture
                        it.texture.dispose()
                    }
                }
            }
            // UserCapture.from receives the factory rather than a built Item, and the emit waits
            // for it to return.
            val userCapture = UserCapture.from(captureFactory)
            collector.emit(userCapture)
        }
    }
}

private class EditorStatesFlow(private val source: Flow<Array<EditorCallback.Action>>) :
    Flow<List<EditAction>> {

    override suspend fun collect(collector: FlowCollector<List<EditAction>>) {
        source.collect {
            // The when is exhaustive over the four actions, so adding an action constant stops it
            // compiling until it is mapped here.
            val actions = it.map {
                when (it) {
                    EditorCallback.Action.CLEAR_ALL -> EditAction.CLEAR_ALL
                    EditorCallback.Action.UNDO -> EditAction.UNDO
                    EditorCallback.Action.REDO -> EditAction.REDO
                    EditorCallback.Action.VALIDATE -> EditAction.VALIDATE
                }
            }

            // Emits one list per upstream array in the same order, so an empty array yields an
            // empty list.
            collector.emit(actions)
        }
    }
}

private fun Flow<FillSnapshot>.editorImageFlow() = EditorResultsFlow(this)

private class EditorResultsFlow(private val source: Flow<FillSnapshot>) : Flow<NamePair> {

    override suspend fun collect(collector: FlowCollector<NamePair>) {
        source.collect {
            // Blocks this collector while writing to the mask directory, under a name generated by
            // BaseCapture.
            val path = AppController
                .getAppImplementation()
                .saveScreenshotTo(
                    it.image,
                    DocumentFiles.directoryFor(DirectoryType.USER_CAPTURE_MASK),
                    BaseCapture.captureFileName(),
                    false
                )
                .absolutePath
            // The saved path goes first and the snapshot name second.
            collector.emit(NamePair(path, it.name))
        }
    }
}

private class LineResultsFlow(private val source: Flow<LineShape>) : Flow<Tag2> {

    override suspend fun collect(collector: FlowCollector<Tag2>) {
        source.collect {
            // Only the shape's data is carried into the Tag2.
            collector.emit(Tag2(it.data))
        }
    }
}

private fun Flow<LineShape>.lineShapeFlow() = LineResultsFlow(this)

private fun Flow<Material2>.userCaptureFlow() = UserCaptureFlow(this)

/**
 * These extensions only wrap the receiver, and collecting the wrapper collects the source once.
 */
private fun Flow<Array<EditorCallback.Action>>.editorStatesFlow() = EditorStatesFlow(this)
