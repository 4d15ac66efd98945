package app.configuration.loader

import app.configuration.loader.ScriptRunner.ScriptScope
import app.configuration.loader.ScriptRunner.ScriptScope.*
import app.configuration.loader.ScriptRunner.ScriptType
import app.configuration.loader.ScriptRunner.ScriptType.*
import app.dorraren.ConfiguratorController
import app.view.MenuAction

/**
 * Selects and starts the script matching the given action.
 */
class ScriptDispatcher(val owner: ScriptRunner, val kind: MenuAction) : (ConfiguratorController) -> Unit {
    /**
     * Only one script runs at a time; a request while one is active is ignored.
     */
    override operator fun invoke(configurator: ConfiguratorController) {
        if (owner.script != null) {
            return
        }

        try {
            val scriptType: ScriptType
            val scriptScope: ScriptScope
            when (kind) {
                MenuAction.EXPORT_ALL_FURNITURES -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = ALL_FURNITURES
                }
                MenuAction.EXPORT_CURRENT_FURNITURE -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = CURRENT_FURNITURE
                }
                MenuAction.EXPORT_ALL_L1_ACCESSORIES -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = ALL_LEVEL_1_ACCESSORIES
                }
                MenuAction.EXPORT_CURRENT_L1_ACCESSORIES -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = CURRENT_LEVEL_1_ACCESSORIES
                }
                MenuAction.EXPORT_ALL_COMBINATORICS -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = ALL_POSSIBILITIES_COMBINATORICS
                }
                MenuAction.EXPORT_CURRENT_COMBINATORICS -> {
                    scriptType = EXPORT_CONFIFURATION
                    scriptScope = CURRENT_POSSIBILITIES_COMBINATORICS
                }
                MenuAction.EXPORT_PROTO_CURRENT_PROJECT -> {
                    scriptType = SAVE_PROJECT
                    scriptScope = CURRENT_FURNITURE
                }
                MenuAction.EXPORT_CURRENT_ACCESSORIES -> {
                    scriptType = EXPORT_ACCESSORIES
                    scriptScope = CURRENT_ACCESSORIES
                }
                MenuAction.EXPORT_ALL_ACCESSORIES -> {
                    scriptType = EXPORT_ACCESSORIES
                    scriptScope = ALL_ACCESSORIES
                }
                MenuAction.REPORT_DIMENSION_CHECKER -> {
                    scriptType = REPORT_DIMENSION_CHECKER
                    scriptScope = ALL_FURNITURES
                }
                MenuAction.REPORT_NO_CONFIGURATION_FURNITURE -> {
                    scriptType = REPORT_NO_CONFIGURATION
                    scriptScope = ALL_FURNITURES
                }
                MenuAction.REPORT_CURRENT_COMBINATORICS -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = CURRENT_FURNITURE
                }
                MenuAction.REPORT_ALL_COMBINATORICS -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = ALL_FURNITURES
                }
                MenuAction.REPORT_CURRENT_COMBINATORICS_DETAILED -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = CURRENT_FURNITURE_DETAILED
                }
                MenuAction.REPORT_ALL_COMBINATORICS_DETAILED -> {
                    scriptType = REPORT_POSSIBILITIES
                    scriptScope = ALL_FURNITURES_DETAILED
                }
                MenuAction.SCREENSHOT_CURRENT_FURNITURE -> {
                    scriptType = SCREENSHOT_FURNITURES
                    scriptScope = CURRENT_FURNITURE
                }
                MenuAction.SCREENSHOT_ALL_FURNITURES -> {
                    scriptType = SCREENSHOT_FURNITURES
                    scriptScope = ALL_FURNITURES
                }
                MenuAction.SCREENSHOT_ALL_COMBINATORICS -> {
                    scriptType = SCREENSHOT_POSSIBILITIES
                    scriptScope = ALL_POSSIBILITIES_COMBINATORICS
                }
                MenuAction.SCREENSHOT_CURRENT_COMBINATORICS -> {
                    scriptType = SCREENSHOT_POSSIBILITIES
                    scriptScope = CURRENT_POSSIBILITIES_COMBINATORICS
                }
                MenuAction.SCREENSHOT_ALL_L1_ACCESSORIES -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = ALL_LEVEL_1_ACCESSORIES
                }
                MenuAction.SCREENSHOT_CURRENT_L1_ACCESSORIES -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = CURRENT_LEVEL_1_ACCESSORIES
                }
                MenuAction.SCREENSHOT_ALL_ACCESSORIES -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = ALL_ACCESSORIES
                }
                MenuAction.SCREENSHOT_CURRENT_ACCESSORIES -> {
                    scriptType = SCREENSHOT_ACCESSORIES
                    scriptScope = CURRENT_ACCESSORIES
                }
                MenuAction.SCREENSHOT_CURRENT_FUZNITURE_THEMES -> {
                    scriptType = SCREENSHOT_THEMES
                    scriptScope = CURRENT_FURNITURE_THEMES
                }
                MenuAction.SCREENSHOT_ALL_FUZNITURES_THEMES -> {
                    scriptType = SCREENSHOT_THEMES
                    scriptScope = ALL_FURNITURE_THEMES
                }
                // The script type and scope come from the name read by ScriptReader, which is also
                // kept as the runner's product loader.
                MenuAction.READ_PING_FILE -> {
                    val loader = ScriptReader()
                    owner.productLoader = loader
                    val script = loader.scriptName
                    when (script) {
                        "export_possibilities" -> {
                            scriptType = EXPORT_CONFIFURATION
                            scriptScope = DRIVER_POSSIBILITIES
                        }
                        "report_configuration_ids" -> {
                            scriptType = REPORT_CONFIGURATION_IDS
                            scriptScope = DRIVER_POSSIBILITIES
                        }
                        "report_possibilities" -> {
                            scriptType = REPORT_POSSIBILITIES
                            scriptScope = DRIVER_FURNITURE
                        }
                        "report_config_choices" -> {
                            scriptType = REPORT_CONFIG_CHOICES
                            scriptScope = DRIVER_FURNITURE_DETAILED
                        }
                        "report_possibilities_detailed" -> {
                            scriptType = REPORT_POSSIBILITIES
                            scriptScope = DRIVER_FURNITURE_DETAILED
                        }
                        "report_themes" -> {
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

            // Runner state from any earlier script is cleared before the new script is set, so
            // results do not mix.
            owner.errors.clear()
            owner.pendingConfigurations.clear()
            owner.configuration = null
            owner.theme = null
            // The script must be set before the screenshot check below, which reads it.
            owner.setScript(configurator, scriptType)
            owner.scope = scriptScope
            // Screenshot scripts first flush the controller's result view.
            if (owner.script!!.screenshot != null) {
                owner.withController(ResultFlusher)
            }
            owner.runScript(configurator, scriptScope)
        } catch (e: Throwable) {
            owner.reportError(configurator, e)
        }

    }
}
