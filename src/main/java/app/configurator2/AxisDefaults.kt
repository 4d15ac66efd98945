/*
 * A single mutable holder for origin, per-axis positions and marker center; each field stays null
 * until code assigns it.
 */
package app.configurator2

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

internal object AxisDefaults {
    var origin: Vector3? = null
    var xAxisPosition: Model3D.AxisPosition? = null
    var yAxisPosition: Model3D.AxisPosition? = null
    var zAxisPosition: Model3D.AxisPosition? = null
    var markerCenter: Model3D.MarkerCenter? = null
}
