package app.catalog.actions

/**
 * Each call returns a new loader, so no state is shared between callers.
 */
internal object StateFactory : Function0<VisualizationHelpLoader> {
    override fun invoke(): VisualizationHelpLoader = VisualizationHelpLoader()
}
