package app.catalog.actions

/**
 * Each call returns a new loader created with null, so no state is shared between callers.
 */
internal object StateFactory : Function0<VisualizationHelpLoader> {
    override fun invoke(): VisualizationHelpLoader = VisualizationHelpLoader(null)
}
