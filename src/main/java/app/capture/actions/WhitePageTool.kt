/*
 * Gives white page tools a shared ControllerHolder base without adding members.
 */
package app.capture.actions

import app.dorraren.ControllerHolder

abstract class WhitePageTool : ControllerHolder()
