package app.project.capture

import app.common.function.Callback
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The project being created and the callback told once it is stored.
 */
class CreateProjectTask(val project: Project, val callback: Callback<Project>?)
