/*
 * Matches documents whose fileType() is exactly "anchor"; the configuration mapper removes these
 * before adding the parent's anchor.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.objects.server.Document
import java.util.function.Predicate

object AnchorDocumentFilter :
    Predicate<Document> {
    override fun test(document: Document): Boolean {
        return document.fileType() == "anchor"
    }
}
