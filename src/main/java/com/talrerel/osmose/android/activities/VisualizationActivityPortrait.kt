package com.talrerel.osmose.android.activities

import app.drawer.VisualizationActivityBase

/**
 * Adds nothing to the shared visualization base; it is only a separate activity class.
 */
class VisualizationActivityPortrait : VisualizationActivityBase()
