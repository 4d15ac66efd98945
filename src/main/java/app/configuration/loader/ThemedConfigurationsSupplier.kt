/*
 * When invoked, loads configurations, maps each one to its themes and expands them through
 * ThemeFlatMapper. Results then pass through ConfigurationLoaderMapper, and only completion or an
 * error is reported, errors via ConfigurationErrorHandler.
 */
package app.configuration.loader

import app.dorraren.ConfiguratorController
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.functions.ObjectHelper

internal class ThemedConfigurationsSupplier(
    val service: ScriptRunner,
    val context: ConfiguratorController,
    val mode: ScriptRunner.ScriptScope,
    val useThemes: Boolean,
) : () -> Disposable {
    override fun invoke(): Disposable = service
        .loadConfigurations(context, mode)
        .map(ConfigurationThemesMapper)
        .let {
            // Checks the concurrency limit used just below; Int.MAX_VALUE puts no limit on inner
            // streams running at once.
            ObjectHelper.verifyPositive(Int.MAX_VALUE, "maxConcurrency")
            // With delayErrors false, the first failing inner stream ends the whole chain.
            it.flatMap(ThemeFlatMapper(this), false, Int.MAX_VALUE)
        }
        .map(ConfigurationLoaderMapper(this))
        .ignoreElements()
        .subscribe(
            ThemeSuccessConsumer(this),
            ConfigurationErrorHandler(this),
        )
}
