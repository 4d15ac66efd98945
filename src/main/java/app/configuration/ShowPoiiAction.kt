package app.configuration

import app.dorraren.ConfiguratorController

class ShowPoiiAction(
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {
    /**
     * Falls back to no toolbox when there is no point of information to show.
     */
    override fun invoke(model: ConfiguratorController) {
        if (presenter.pointOfInformation != null) {
            // fromUser is false so an open POII toolbox stays open instead of closing.
            presenter.applyToolbox(
                controller = model,
                newToolbox = ConfigPointView.ToolboxMode.POII,
                fromUser = false
            )
        } else {
            presenter.setToolboxMode(ConfigPointView.ToolboxMode.NO_TOOLBOX)
        }
    }
}
