/*
 * Starts the download of a project's 3D data. It collects all configurations and an optional
 * server capture photo, sorts the configurations into regular and parametric groups with their
 * accessories and shade states, and hands them to ConfigurationsSingle through
 * Downloader.downloadPrepared. Success goes to On3dDataLoadedConsumer and failure to
 * DownloadErrorConsumer, both given this action so they can reach the model and controller. The
 * returned Disposable is the subscription.
 */
package app.configuration.loading.unloading

import app.dorraren.ConfiguratorController
import app.configurator2.Downloader
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Document
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Shade

class DownloadModelAction(
    val owner: ModelLoadTask,
    val presenter: ConfiguratorController
) : () -> Disposable {
    override fun invoke(): Disposable {
        // Progress is tracked with a listener that ignores updates.
        val progress = Downloader.ProgressTracker(NoOpProgressListener())
        val project = owner.project
        val configurations: MutableList<Configuration> = ArrayList(5)
        configurations.addAll(project.project.allConfigurations())
        val documents: MutableList<Document> = ArrayList()
        // Only a SERVER_CAPTURE environment contributes a document, and a null capture, photo or
        // document leaves the list empty.
        if (project.project.environment().type() == EnvironmentType.SERVER_CAPTURE) {
            project.project.environment()
                .serverCaptures()
                .capture()
                ?.photo()
                ?.asDocument()?.let(documents::add)
        }
        val preloads = mutableListOf<Configuration>()
        val arConfigurations = mutableMapOf<Configuration, List<Accessory>>()
        val shades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        val parametricConfigurations = mutableListOf<Configuration>()
        val arParametricConfigurations = mutableMapOf<Configuration, List<Accessory>>()
        val parametricShades = mutableMapOf<Configuration, List<Pair2<Shade, InstanceState>>>()
        // Each configuration lands in exactly one group, chosen by isParametric. For example,
        // three configurations with one parametric give two regular entries and one parametric
        // entry, each with its own accessory and shade map entries.
        for (configuration in configurations) {
            val preloadList: MutableList<Configuration>
            val arMap: MutableMap<Configuration, List<Accessory>>
            val shadesMap: MutableMap<Configuration, List<Pair2<Shade, InstanceState>>>
            if (configuration.isParametric) {
                preloadList = parametricConfigurations
                arMap = arParametricConfigurations
                shadesMap = parametricShades
            } else {
                preloadList = preloads
                arMap = arConfigurations
                shadesMap = shades
            }
            preloadList.add(configuration)
            arMap[configuration] = configuration.accessories().values.toList()
            // Pairs every shade with the instance state of its location parent; a configuration
            // without shades still gets an empty list in the map.
            mutableListOf<Pair2<Shade, InstanceState>>().apply {
                for (shade in configuration.shades().values) {
                    add(
                        Pair2(
                            shade,
                            configuration.instanceState(
                                shade.relationship()
                                    .location()
                                    .parentId
                            )
                        )
                    )
                }
            }.let { shadesMap[configuration] = it }
        }
        // Read from the project's load mode and passed on to the scene builder.
        val automaticPositioning = project.loadMode.automaticPositioning()
        return Downloader.downloadPrepared(
            progress,
            Single.create(
                ConfigurationsSingle(
                    preloads,
                    arConfigurations, shades,
                    parametricConfigurations,
                    arParametricConfigurations, parametricShades,
                    documents,
                    automaticPositioning
                )
            )
        ).subscribe(
            On3dDataLoadedConsumer(this),
            DownloadErrorConsumer(this)
        )
    }
}
