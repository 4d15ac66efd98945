/*
 * Declares one query returning a DbRow of fields for the given item ids and fieldable type.
 */
package app.catalog.view.action

import app.data.cached.DbRow
import com.talrerel.osmose.core.model.enums.fields.FieldableType

interface FieldActions {

    fun loadFields(itemIds: Collection<Long>, field: FieldableType): DbRow
}
