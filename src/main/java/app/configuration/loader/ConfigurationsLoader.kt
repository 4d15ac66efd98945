package app.configuration.loader

import app.dorraren.ControllerHolder
import io.reactivex.rxjava3.disposables.Disposable

class ConfigurationsLoader(
    val service: ScriptRunner,
    val context: ControllerHolder,
    val mode: ScriptRunner.ConfiguratorMode,
) : () -> Disposable {
    /**
     * Loads configurations for the given mode, maps errors, then subscribes with success and
     * script-error consumers; the caller owns the returned Disposable.
     */
    override fun invoke(): Disposable = service
        .configurations(context, mode)
        .map(ConfigurationErrorMapper(this))
        .let { s1.b.a.f.f.b.v(it) }
        .subscribe(
            ConfigurationSuccessConsumer(this),
            ScriptErrorConsumer(this),
        )
}
