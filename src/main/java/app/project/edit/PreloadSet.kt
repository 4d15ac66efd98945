package app.project.edit

import app.documents.files.DocumentDownload
import app.documents.files.DocumentFiles
import app.render.model.Model3DNode
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Holds the models, parametric models and documents for one preload, along with the set of
 * downloads they need.
 */
class PreloadSet {
    /** Actual model to be worked with.  */
    val models: MutableList<Model3D<File>>

    /** Preloads the [models] come from.  */
    val modelPreloads: MutableList<PreloadedModel<out Model3D<File>>>

    /** Parametric models to be worked with.  */
    val parametrics: MutableList<Model3DNode<File>>

    /** Preloads the [parametrics] come from.  */
    val parametricPreloads: MutableList<PreloadedModel<out Model3DNode<File>>>

    /** Related [Document]s. May have been downloaded.  */
    val documents: MutableList<Document>

    /** Entities being preloaded.  */
    val entities: MutableSet<DocumentDownload>

    init {
        models = ArrayList()
        modelPreloads = ArrayList()
        parametrics = ArrayList()
        parametricPreloads = ArrayList()
        documents = ArrayList()
        // A LinkedHashSet drops a download shared by several models and keeps the order they were
        // added in.
        entities = LinkedHashSet()
    }

    /**
     * True when there are models or parametrics, even if documents alone are present.
     */
    val isNotEmpty: Boolean
        /** Checks whether there are models or parametric models.  */
        get() = hasModels() || hasParametrics()

    fun clear() {
        models.clear()
        modelPreloads.clear()
        parametrics.clear()
        parametricPreloads.clear()
        documents.clear()
        entities.clear()
    }

    fun hasModels(): Boolean = models.isNotEmpty()

    fun hasParametrics(): Boolean = parametrics.isNotEmpty()

    /**
     * Replaces the content with the given preloads and documents.
     *
     * @param modelsToAdd      New [PreloadedModels][PreloadedModel] containers of classic models.
     * @param parametricsToAdd New [PreloadedModels][PreloadedModel] containers of parametric models.
     * @param extraDocuments   Other documents to download if not downloaded yet.
     */
    fun load(
        modelsToAdd: List<PreloadedModel<out Model3D<File>>>,
        parametricsToAdd: List<PreloadedModel<out Model3DNode<File>>>,
        extraDocuments: List<Document>) {

        // Clearing first makes load a full replace, so entities from a previous load never carry
        // over.
        clear()

        //  Classic models.
        modelPreloads.addAll(modelsToAdd)
        modelPreloads.forEach {
            models.add(it.model)
            // A download already added for an earlier model is skipped because entities is a set.
            entities.addAll(it.entities)
        }

        //  Parametric models.
        parametricPreloads.addAll(parametricsToAdd)
        parametricPreloads.forEach {
            parametrics.add(it.model)
            entities.addAll(it.entities)
        }

        //  Extra documents.
        documents.addAll(extraDocuments)
        documents.forEach {
            // Only documents not yet downloaded add a planned download; downloaded ones stay in
            // documents without adding to the total size.
            if (!it.isDownloaded) entities.add(DocumentFiles.planFor(it))
        }
    }

    /**
     * @return The total size of the future downloads.
     */
    fun totalSize(): Long = entities.sumOf { it.size }
}
