package app.ar.visualization

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.talrerel.osmose.android.jcbordelet.R

/**
 * State for the AR loading help panel; views stay null until a container is set and findViews
 * runs.
 */
internal class ArLoadingHelpHolder {
    var visible: Boolean = false
    val views = ArLoadingViews()

    /**
     * Shows the help over [container]: the container holds the help views, which are looked up
     * again.
     */
    fun showOverlay(container: ViewGroup) {
        views.container = container
        views.findViews()
        visible = true
    }

    /**
     * Hides the help and its views; the container itself is left as it is.
     */
    fun hideOverlay() {
        visible = false
        views.checkBox?.visibility = View.GONE
        views.buttonView?.visibility = View.GONE
        views.waitingView?.visibility = View.GONE
    }

    internal class ArLoadingViews {
        var container: ViewGroup? = null
        var checkBox: CheckBox? = null
        var buttonView: View? = null
        var waitingView: View? = null

        fun findViews() {
            // Without a container this does nothing and the previous view references remain.
            container?.let { container ->
                checkBox = container.findViewById(R.id.fragment_visualization_help_ar_loading_checkbox)
                buttonView = container.findViewById(R.id.fragment_visualization_help_ar_loading_button)
                waitingView = container.findViewById(R.id.fragment_visualization_help_ar_loading_waiting)
            }
        }
    }
}
