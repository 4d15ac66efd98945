/*
 * Builds the tools panel of a visualization screen and connects each of its controls to an action
 * object in app.ralralix.actions. onCreateView inflates the layout, hands it to the base class
 * through setupViewHolder, and then binds the views inside withView. Nearly every listener is
 * given the fragment itself, and ReportPossibilitiesClickListener and ReportModeClickListener also
 * get the view holder. The "from file" button and the detailed-report switch take their starting
 * state from the filesystem and from AppPreferences when the view is created.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.preferences.AppPreferences
import app.ralralix.actions.AccessoriesAllClickListener
import app.ralralix.actions.AccessoriesCurrentClickListener
import app.ralralix.actions.AccessoriesLevel1AllClickListener
import app.ralralix.actions.AccessoriesLevel1CurrentClickListener
import app.ralralix.actions.DetailedReportsCheckedListener
import app.ralralix.actions.DimensionCheckerReportClickListener
import app.ralralix.actions.ExportAccessoriesClickListener
import app.ralralix.actions.ExportAccessoriesCurrentClickListener
import app.ralralix.actions.ExportJsonClickListener
import app.ralralix.actions.ExportModels1LevelClickListener
import app.ralralix.actions.ExportModels1LevelCurrentClickListener
import app.ralralix.actions.ExportModelsClickListener
import app.ralralix.actions.ExportModelsCurrentClickListener
import app.ralralix.actions.ExportModelsPossibilitiesClickListener
import app.ralralix.actions.ExportModelsPossibilitiesCurrentClickListener
import app.ralralix.actions.FromFileClickListener
import app.ralralix.actions.FurnitureCurrentClickListener
import app.ralralix.actions.FurnituresAllClickListener
import app.ralralix.actions.NoConfigurationReportClickListener
import app.ralralix.actions.PossibilitiesAllClickListener
import app.ralralix.actions.PossibilitiesCurrentClickListener
import app.ralralix.actions.ReportModeClickListener
import app.ralralix.actions.ReportPossibilitiesClickListener
import app.ralralix.actions.ThemesAllClickListener
import app.ralralix.actions.ThemesCurrentClickListener
import app.ralralix.actions.ToolsOpeningClickListener
import app.ralralix.actions.ToolsCloseClickListener
import app.showcase.BaseContent as BaseContentView
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import java.io.File

class RalralixFragment : BaseFragment<RalralixFragment.RalralixViews>() {
    /**
     * Holds the ralralix views, each found lazily on first access, so an id missing from the
     * layout fails only when that property is first read.
     */
    class RalralixViews(rootView: View) : BaseContentView(rootView) {
        /**
         * Both lifecycle hooks have empty bodies, so the holder does no work of its own when it is
         * created or released.
         */
        override fun onCreate2(savedInstanceState: Bundle?) {}
        override fun onRelease() {}
        /**
         * The close button is bound to ToolsCloseClickListener, and a tap on the root view is
         * bound to ToolsOpeningClickListener.
         */
        val toolsCloseButton: View by lazy { findView(R.id.ralralix_tools_close) }
        val toolsFromFileButton: View by lazy { findView(R.id.ralralix_tools_from_file) }

        /**
         * Its starting checked state comes from the CONFIGURATOR_SCRIPTS_DETAILED_REPORTS
         * preference in onCreateView.
         */
        val detailedReportSwitch: SwitchCompat by lazy { findView(R.id.ralralix_report_detailed) }

        /* Reports. */
        val reportPossibilitiesAll: View by lazy { findView(R.id.ralralix_report_possibilities_all) }
        /**
         * This property sits in the reports group despite having no report prefix, and it is wired
         * to ReportModeClickListener.
         */
        val possibilitiesCurrent: View by lazy { findView(R.id.ralralix_possibilities_current) }
        /**
         * Wired to NoConfigurationReportClickListener.
         */
        val reportEcolix: View by lazy { findView(R.id.ralralix_report_ecolix) }
        val reportDimensionsAll: View by lazy { findView(R.id.ralralix_report_dimensions_all) }

        /* Exports. */
        val exportModelsAll: View by lazy { findView(R.id.ralralix_export_models_all) }
        /**
         * Each export target comes as a pair, one "All" view and one "Current" view, and each view
         * gets its own listener class.
         */
        val exportModelsCurrent: View by lazy { findView(R.id.ralralix_export_models_current) }

        /**
         * Wired to ExportAccessoriesClickListener and ExportAccessoriesCurrentClickListener.
         */
        val exportModelsAccessoriesAll: View by lazy { findView(R.id.ralralix_export_models_accessories_all) }
        val exportModelsAccessoriesCurrent: View by lazy { findView(R.id.ralralix_export_models_accessories_current) }

        /**
         * These "first accessories" views map to the ExportModels1Level listeners.
         */
        val exportModelsFirstAccessoriesAll: View by lazy { findView(R.id.ralralix_export_models_first_accessories_all) }
        val exportModelsFirstAccessoriesCurrent: View by lazy { findView(R.id.ralralix_export_models_first_accessories_current) }

        val exportModelsPossibilitiesAll: View by lazy { findView(R.id.ralralix_export_models_possibilities_all) }
        val exportModelsPossibilitiesCurrent: View by lazy { findView(R.id.ralralix_export_models_possibilities_current) }

        /**
         * Wired to ExportJsonClickListener, and it has no "All" counterpart.
         */
        val exportProjectCurrent: View by lazy { findView(R.id.ralralix_export_project_current) }

        /* Photos. */
        val photoPossibilitiesCurrent: View by lazy { findView(R.id.ralralix_photo_possibilities_current) }

        /**
         * The photo views pair up "All" and "Current" just as the exports do, but their listeners
         * drop the Photo prefix, for example PossibilitiesAllClickListener.
         */
        val photoPossibilitiesAll: View by lazy { findView(R.id.ralralix_photo_possibilities_all) }

        val photoAccessoriesAll: View by lazy { findView(R.id.ralralix_photo_accessories_all) }
        val photoAccessoriesCurrent: View by lazy { findView(R.id.ralralix_photo_accessories_current) }

        val photoFirstAccessoriesAll: View by lazy { findView(R.id.ralralix_photo_first_accessories_all) }
        val photoFirstAccessoriesCurrent: View by lazy { findView(R.id.ralralix_photo_first_accessories_current) }

        val photoFurnitureAll: View by lazy { findView(R.id.ralralix_photo_furniture_all) }
        val photoFurnitureCurrent: View by lazy { findView(R.id.ralralix_photo_furniture_current) }

        val photoThemesAll: View by lazy { findView(R.id.ralralix_photo_themes_all) }
        val photoThemesCurrent: View by lazy { findView(R.id.ralralix_photo_themes_current) }
    }

    /**
     * Builds the holder type that BaseFragment is parameterized on from the inflated root view.
     */
    override fun createViewHolder(view: View): RalralixViews {
        return RalralixViews(view)
    }

    /** Runs [block] on the views when they are loaded; the tools' click listeners go through it. */
    fun runWithView(block: RalralixViews.() -> Unit) = withView(block)

    /**
     * setupViewHolder is called before withView so the holder is in place when the binding block
     * runs. The runWithView comment says blocks run only once the views are loaded.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        val rootView = inflater.inflate(
            R.layout.fragment_visualization_ralralix,
            container,
            false
        )
        setupViewHolder(rootView, savedInstanceState)
        // The block runs with the view holder as receiver.
        withView {
            root.setOnClickListener(ToolsOpeningClickListener(this@RalralixFragment))
            toolsCloseButton.setOnClickListener(ToolsCloseClickListener(this@RalralixFragment))
            toolsFromFileButton.setOnClickListener(FromFileClickListener(this@RalralixFragment))
            // The button is enabled only if script.json exists in the general downloads directory
            // at the moment the view is created. A file that appears later does not enable it
            // until the view is built again.
            toolsFromFileButton.isEnabled = File(
                Model.files()
                    .externalFileFor(ExternalDirectoryType.DOWNLOADS_GENERAL, "script.json")
            ).exists()


            // This reads a stored flag so the switch shows the last saved choice.
            detailedReportSwitch.isChecked = AppPreferences.instance.getBoolean(
                root.context,
                "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"
            )
            // Here this is the RalralixViews receiver, not the fragment, so this listener gets
            // only the view holder.
            detailedReportSwitch
                .setOnCheckedChangeListener(DetailedReportsCheckedListener(this))

            /* Reports. */
            reportPossibilitiesAll.setOnClickListener(ReportPossibilitiesClickListener(this@RalralixFragment, this))
            // Both report listeners also get the holder, so they can reach the views directly
            // instead of going through runWithView.
            possibilitiesCurrent.setOnClickListener(ReportModeClickListener(this@RalralixFragment, this))
            reportEcolix.setOnClickListener(NoConfigurationReportClickListener(this@RalralixFragment))
            reportDimensionsAll.setOnClickListener(DimensionCheckerReportClickListener(this@RalralixFragment))

            /* Exports. */
            exportModelsAll.setOnClickListener(ExportModelsClickListener(this@RalralixFragment))
            // The "Current" variants use separate listener classes rather than a shared class with
            // a flag.
            exportModelsCurrent.setOnClickListener(ExportModelsCurrentClickListener(this@RalralixFragment))
            exportModelsAccessoriesAll.setOnClickListener(ExportAccessoriesClickListener(this@RalralixFragment))
            exportModelsAccessoriesCurrent.setOnClickListener(
                ExportAccessoriesCurrentClickListener(this@RalralixFragment)
            )
            // The view is named FirstAccessories while its listener is named Models1Level; both
            // names refer to the same first-level export.
            exportModelsFirstAccessoriesAll.setOnClickListener(
                ExportModels1LevelClickListener(this@RalralixFragment)
            )
            exportModelsFirstAccessoriesCurrent.setOnClickListener(
                ExportModels1LevelCurrentClickListener(this@RalralixFragment)
            )
            exportModelsPossibilitiesAll.setOnClickListener(
                ExportModelsPossibilitiesClickListener(this@RalralixFragment)
            )
            exportModelsPossibilitiesCurrent.setOnClickListener(
                ExportModelsPossibilitiesCurrentClickListener(this@RalralixFragment)
            )
            exportProjectCurrent.setOnClickListener(ExportJsonClickListener(this@RalralixFragment))

            /* Photos. */
            photoAccessoriesAll.setOnClickListener(AccessoriesAllClickListener(this@RalralixFragment))
            // Photos for first-level accessories use the AccessoriesLevel1 listeners.
            photoAccessoriesCurrent.setOnClickListener(AccessoriesCurrentClickListener(this@RalralixFragment))
            photoFirstAccessoriesAll.setOnClickListener(
                AccessoriesLevel1AllClickListener(this@RalralixFragment)
            )
            photoFirstAccessoriesCurrent.setOnClickListener(
                AccessoriesLevel1CurrentClickListener(this@RalralixFragment)
            )
            // The furniture and themes views follow the same All/Current pattern with their own
            // listener classes.
            photoFurnitureAll.setOnClickListener(FurnituresAllClickListener(this@RalralixFragment))
            photoFurnitureCurrent.setOnClickListener(FurnitureCurrentClickListener(this@RalralixFragment))
            photoPossibilitiesAll.setOnClickListener(PossibilitiesAllClickListener(this@RalralixFragment))
            photoPossibilitiesCurrent.setOnClickListener(PossibilitiesCurrentClickListener(this@RalralixFragment))
            photoThemesAll.setOnClickListener(ThemesAllClickListener(this@RalralixFragment))
            photoThemesCurrent.setOnClickListener(ThemesCurrentClickListener(this@RalralixFragment))
        }
        // The inflated root is returned unattached, with every listener already bound.
        return rootView
    }
}
