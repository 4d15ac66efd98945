package app.ar.visualization

/**
 * The fragment that shows the 3D scene, in viewer mode or over the AR camera.
 */
typealias Visualization3DFragment = ArVisualizationFragment
