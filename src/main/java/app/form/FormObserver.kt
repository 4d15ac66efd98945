/*
 * Declares a callback that receives a changed project draft, which may be null.
 */
package app.form

import app.configurator.ProjectDraft

interface FormObserver {
    fun onDraftChanged(draft: ProjectDraft?)
}
