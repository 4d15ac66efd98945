/*
 * Turns a list of toolbox tabs into the set of configurator buttons the visualization screen
 * shows, then may trigger a full toolbox refresh through the api client.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ConfiguratorMenu.ButtonKey
import app.controller2.AppController
import app.configuration.ConfigPointView.ToolboxTab

class ApplyToolActionsAction(
    private val tabs: List<ToolboxTab>,
    private val autoApply: Boolean
) : (VisualizationScreen) -> Unit {
    override operator fun invoke(visualizationScreen: VisualizationScreen) {
        // Buttons build up in tab order; a tab given twice adds its keys twice, and toSet below
        // removes the duplicates.
        val buttons = ArrayList<ButtonKey>()
        for (tab in tabs) {
            // The when is used as an expression with no else, so it must cover every ToolboxTab; a
            // new tab constant will not compile until it is mapped here.
            buttons += when (tab) {
                ToolboxTab.BOOKMARKS -> listOf(ButtonKey.BOOKMARKS)
                ToolboxTab.CONFIGURATION -> listOf(
                    ButtonKey.ADD_FURNITURE,
                    ButtonKey.CONFIGURE_ACCESSORIES,
                    ButtonKey.CONFIGURE_SHADES,
                    ButtonKey.DATASHEET,
                    ButtonKey.NEXT_PRODUCT,
                    ButtonKey.PREVIOUS_PRODUCT,
                    ButtonKey.POIC,
                    ButtonKey.POII,
                    ButtonKey.SWITCH_AR,
                    ButtonKey.THEMES,
                    ButtonKey.VIDEOS,
                    ButtonKey.WEB
                )
                ToolboxTab.PROJECT -> listOf(ButtonKey.DIRECT_SEND, ButtonKey.PROJECT_EDIT)
                ToolboxTab.MULTISELECTION -> listOf(ButtonKey.MULTI_SELECTION)
                ToolboxTab.PRICE_TOGGLE -> listOf(ButtonKey.PRICE_TOGGLE)
            }
        }
        // Example: tabs [PROJECT, PRICE_TOGGLE] give {DIRECT_SEND, PROJECT_EDIT, PRICE_TOGGLE},
        // and an empty tab list passes an empty set.
        visualizationScreen.updateButtons(buttons.toSet())
        // The toolbox store is applied only after the buttons are updated, and only with
        // autoApply (refreshAll: refresh would show the choices again, and so on without end).
        if (autoApply) {
            AppController.getApiClient().getToolboxManager().refreshAll()
        }
    }
}
