/*
 * Hands the file given at construction to the screen's showCapture; ClearTargetAction makes the
 * same call with null instead.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ar.visualization.VisualizationScreen
import java.io.File

class SetFileAction(
    val file: File
) : (VisualizationScreen, FragmentManager) -> Unit {

    override fun invoke(screen: VisualizationScreen, childFragmentManager: FragmentManager) {
        screen.showCapture(file)
    }
}
