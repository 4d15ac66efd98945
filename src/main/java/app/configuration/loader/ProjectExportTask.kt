/*
 * Emits the given project once through a Single so that ProjectExporter writes it and
 * ProjectExportErrorHandler gets any error; with no scheduler set, this runs on the calling
 * thread.
 */
package app.configuration.loader

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class ProjectExportTask(val owner: ScriptRunner, val target: ConfiguratorController, val project: Project) : () -> Disposable {
    override fun invoke(): Disposable {
        return Single
                .just(project)
                .subscribe(ProjectExporter(this), ProjectExportErrorHandler(this))
    }
}
