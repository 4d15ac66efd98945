/*
 * Holds SQL for a trigger that, after each delete from project, removes the local_tag_link rows
 * whose taggable_id is the deleted _id and whose type is PROJECT's dbValue.
 */
package app.core.common.data.database.schema.tables

import com.talrerel.osmose.core.model.interfaces.Taggable

object ProjectDeleteTrigger {
    val CREATE_TRIGGER_SQL = "CREATE TRIGGER IF NOT EXISTS project_delete_cleanup" +
            " AFTER DELETE ON project BEGIN" +
            " DELETE FROM local_tag_link" +
            " WHERE taggable_id = old._id AND taggable_type = \"" +
            Taggable.TaggableType.PROJECT.dbValue +
            "\";" +
            " END;"
}
