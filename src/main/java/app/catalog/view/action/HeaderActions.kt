/*
 * Declares loading headers for one OptionItemLinker link type, narrowed by category and tag
 * strings, into a DbRow.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import app.datalayer.cached.OptionItemLinker

interface HeaderActions {

    fun loadHeaders(configured: OptionItemLinker.LinkType, categories: Collection<String>, tags: Collection<String>): DbRow
}
