/*
 * Turns a menu action into an execution mode and a scope for ScriptRunner, resets the runner's
 * per-run state, then starts the run on the given controller. It does nothing while the runner
 * already holds a script. Each menu action maps to one fixed pair. The from-file action instead
 * reads a script name through ScriptReader and maps that name. Any throwable, including an
 * unsupported action or name, goes to reportError instead of reaching the caller.
 */
package app.configuration.loader

import app.configuration.loader.ScriptRunner.ScriptScope
import app.configuration.loader.ScriptRunner.ScriptScope.*
import app.configuration.loader.ScriptRunner.ExecutionMode
import app.configuration.loader.ScriptRunner.ExecutionMode.*
import app.dorraren.ConfiguratorController
import app.view.ActionListener.Action

/**
 * Selects and starts the script matching the given action.
 */
class ScriptDispatcher(val owner: ScriptRunner, val kind: Action) : (ConfiguratorController) -> Unit {
    override operator fun invoke(configurator: ConfiguratorController) {
        // While owner.script is non-null the new action is dropped with nothing reported, so a
        // second script cannot start over a running one.
        if (owner.script != null) {
            return
        }

        try {
            // Both are vals with no initial value: every branch must assign both or throw, or the
            // uses after the when will not compile.
            val scriptType: ExecutionMode
            val scriptScope: ScriptScope
            // The scope carries the detail level and the current-or-all choice; for example
            // RALRALIX_REPORT_POSSIBILITIES_ALL_DETAILED gives REPORT_POSSIBILITIES with
            // ALL_FURNITURES_DETAILED, while the plain ALL action gives the same mode with
            // ALL_FURNITURES.
            when (kind) {
                Action.RALRALIX_EXPORT_MODELS_ALL -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = ALL_FURNITURES
                }
                Action.RALRALIX_EXPORT_MODELS_CURRENT -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = CURRENT_FURNITURE
                }
                Action.RALRALIX_EXPORT_MODELS_1_LEVEL_ALL -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = ALL_LEVEL_1_ACCESSORIES
                }
                Action.RALRALIX_EXPORT_MODELS_1_LEVEL_CURRENT -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = CURRENT_LEVEL_1_ACCESSORIES
                }
                Action.RALRALIX_EXPORT_MODELS_POSSIBILITIES_ALL -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = ALL_POSSIBILITIES_COMBINATORICS
                }
                Action.RALRALIX_EXPORT_MODELS_POSSIBILITIES_CURRENT -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = CURRENT_POSSIBILITIES_COMBINATORICS
                }
                // This is the only action mapped to SAVE_PROJECT, and it uses the
                // CURRENT_FURNITURE scope.
                Action.RALRALIX_EXPORT_JSON_CURRENT -> {
                    scriptType = SAVE_PROJECT
                    scriptScope = CURRENT_FURNITURE
                }
                Action.RALRALIX_EXPORT_ACCESSORIES_CURRENT -> {
                    scriptType = EXPORT_ACCESSORIES
                    scriptScope = CURRENT_ACCESSORIES
                }
                Action.RALRALIX_EXPORT_ACCESSORIES_ALL -> {
                    scriptType = EXPORT_ACCESSORIES
                    scriptScope = ALL_ACCESSORIES
                }
                // The dimension-checker and no-configuration reports exist here only with
                // ALL_FURNITURES; neither has a current-furniture action.
                Action.RALRALIX_REPORT_DIMENSION_CHECKER_ALL -> {
                    scriptType = REPORT_DIMENSION_CHECKER
                    scriptScope = ALL_FURNITURES
                }
                Action.RALRALIX_REPORT_NO_CONFIGURATION_ALL -> {
                    scriptType = REPORT_NO_CONFIGURATION
                    scriptScope = ALL_FURNITURES
                }
                Action.RALRALIX_REPORT_POSSIBILITIES_CURRENT -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = CURRENT_FURNITURE
                }
                Action.RALRALIX_REPORT_POSSIBILITIES_ALL -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = ALL_FURNITURES
                }
                Action.RALRALIX_REPORT_POSSIBILITIES_CURRENT_DETAILED -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = CURRENT_FURNITURE_DETAILED
                }
                Action.RALRALIX_REPORT_POSSIBILITIES_ALL_DETAILED -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = ALL_FURNITURES_DETAILED
                }
                Action.RALRALIX_SCREENSHOTS_FURNITURE_CURRENT -> {
                    scriptType = SCREENSHOT_FURNITURES
                    scriptScope = CURRENT_FURNITURE
                }
                Action.RALRALIX_SCREENSHOTS_FURNITURES_ALL -> {
                    scriptType = SCREENSHOT_FURNITURES
                    scriptScope = ALL_FURNITURES
                }
                // Possibility screenshots use the same combinatorics scopes as the possibility
                // exports above.
                Action.RALRALIX_SCREENSHOTS_POSSIBILITIES_ALL -> {
                    scriptType = SCREENSHOT_POSSIBILITIES
                    scriptScope = ALL_POSSIBILITIES_COMBINATORICS
                }
                Action.RALRALIX_SCREENSHOTS_POSSIBILITIES_CURRENT -> {
                    scriptType = SCREENSHOT_POSSIBILITIES
                    scriptScope = CURRENT_POSSIBILITIES_COMBINATORICS
                }
                // Accessory screenshots come in four forms: level-1 or all accessories, each for
                // all items or the current one.
                Action.RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = ALL_LEVEL_1_ACCESSORIES
                }
                Action.RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = CURRENT_LEVEL_1_ACCESSORIES
                }
                Action.RALRALIX_SCREENSHOTS_ACCESSORIES_ALL -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = ALL_ACCESSORIES
                }
                Action.RALRALIX_SCREENSHOTS_ACCESSORIES_CURRENT -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = CURRENT_ACCESSORIES
                }
                // Theme screenshots use theme scopes; SCREENSHOT_THEMES has no file script name
                // below.
                Action.RALRALIX_SCREENSHOTS_THEMES_CURRENT -> {
                    scriptType = SCREENSHOT_THEMES
                    scriptScope = CURRENT_FURNITURE_THEMES
                }
                Action.RALRALIX_SCREENSHOTS_THEMES_ALL -> {
                    scriptType = SCREENSHOT_THEMES
                    scriptScope = ALL_FURNITURE_THEMES
                }
                Action.RALRALIX_FROM_FILE -> {
                    val loader = ScriptReader()
                    // The reader is stored on the runner before its name is checked, so an
                    // unsupported name still leaves this loader set on the runner when the error
                    // is reported.
                    owner.productLoader = loader
                    val script = loader.scriptName
                    // Names are matched exactly, so a difference in case or spacing fails in else;
                    // every file script gets a DRIVER_ scope.
                    when (script) {
                        "export_possibilities" -> {
                            scriptType = EXPORT_CONFIFURATION
                            scriptScope = DRIVER_POSSIBILITIES
                        }
                        "report_configuration_ids" -> {
                            // REPORT_CONFIGURATION_IDS is reached only from file names, here and
                            // for report_themes_configuration_ids, which differs only in its
                            // DRIVER_THEMES scope.
                            scriptType = REPORT_CONFIGURATION_IDS
                            scriptScope = DRIVER_POSSIBILITIES
                        }
                        "report_possibilities" -> {
                            scriptType = REPORT_POSSIBILITIES
                            scriptScope = DRIVER_FURNITURE
                        }
                        "report_config_choices" -> {
                            // REPORT_CONFIG_CHOICES has no menu action; it shares
                            // DRIVER_FURNITURE_DETAILED with report_possibilities_detailed, which
                            // differs only in mode.
                            scriptType = REPORT_CONFIG_CHOICES
                            scriptScope = DRIVER_FURNITURE_DETAILED
                        }
                        "report_possibilities_detailed" -> {
                            scriptType = REPORT_POSSIBILITIES
                            scriptScope = DRIVER_FURNITURE_DETAILED
                        }
                        "report_themes" -> {
                            // REPORT_THEMES, like the two modes above, can only be chosen by a
                            // file script name.
                            scriptType = REPORT_THEMES
                            scriptScope = DRIVER_THEMES
                        }
                        "report_themes_configuration_ids" -> {
                            scriptType = REPORT_CONFIGURATION_IDS
                            scriptScope = DRIVER_THEMES
                        }
                        "export_furnitures" -> {
                            scriptType = EXPORT_CONFIFURATION
                            scriptScope = DRIVER_FURNITURE
                        }
                        "screenshot_furnitures" -> {
                            scriptType = SCREENSHOT_FURNITURES
                            scriptScope = DRIVER_FURNITURE
                        }
                        "screenshot_possibilities" -> {
                            scriptType = SCREENSHOT_POSSIBILITIES
                            scriptScope = DRIVER_POSSIBILITIES
                        }
                        "screenshot_accessories" -> {
                            scriptType = SCREENSHOT_ACCESSORIES
                            scriptScope = DRIVER_ACCESSORIES
                        }
                        "export_accessories" -> {
                            scriptType = EXPORT_ACCESSORIES
                            scriptScope = DRIVER_ACCESSORIES
                        }
                        else -> throw IllegalArgumentException("Unsupported script $script")
                    }
                }
                else -> throw IllegalArgumentException("Unsupported input for scripts : $kind")
            }

            // Per-run state is cleared only once a mode and a scope are chosen: errors and pending
            // configurations from the last run are dropped, and the current configuration and
            // theme are nulled.
            owner.errors.clear()
            owner.pendingConfigurations.clear()
            owner.configuration = null
            owner.theme = null
            // setScript runs before the screenshot check because that check reads owner.script; if
            // it leaves script null, the !! throws and the error is reported.
            owner.setScript(configurator, scriptType)
            owner.scope = scriptScope
            // Only a script with a screenshot passes ResultFlusher to withController before the
            // run starts.
            if (owner.script!!.screenshot != null) {
                owner.withController(ResultFlusher)
            }
            // runScript gets the scope as an argument and also through owner.scope, which was set
            // just above.
            owner.runScript(configurator, scriptScope)
        } catch (e: Throwable) {
            // Errors are caught as well as exceptions and reported against this controller, so
            // invoke never throws to its caller.
            owner.reportError(configurator, e)
        }

    }
}
