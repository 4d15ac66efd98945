package analytics.furniture

import com.talrerel.osmose.core.model.objects.server.BaseTheme
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Event attribute initializer for themes.
 *
 * @param theme      Theme to set the attributes for.
 * *
 * @param furniture  Furniture of the related configuration.
 */
class ThemeEventInit(
    private val analytics: PartAnalytics,
    private val theme: BaseTheme<*>,
    private val furniture: Furniture
) : (AnalyticsSink.EventData) -> Unit {

    override fun invoke(event: AnalyticsSink.EventData) {
        event.setCategory(AnalyticsSink.EventCategory.CONFIGURATOR.analyticsKey)
        event.setAction(AnalyticsSink.ActionDetail.THEME.analyticsKey)
        // Theme name
        theme.name()?.run {
            event.attributes["label"] = this
        } ?: run {
            event.attributes.remove("label")
        }
        // Coalescence of theme and theme links reference
        val ref = theme.reference()?.takeUnless(String::isEmpty) ?:
            theme.links().joinToString(transform = ThemeLinkReference)
        analytics.addPartFields(event, furniture, theme.id(), ref, theme.name(), theme.family())
    }

}
