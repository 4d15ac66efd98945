/*
 * Turns the furniture data source's entry lists into one HTML page. primaryEntries and
 * secondaryEntries each become a titled table of furnitures through appendFurnitures, and
 * namedEntries becomes a table of categories. Each title carries its entry count, and an empty
 * list still gives a title with (0) and a table holding only the header row.
 */
package app.configuration.loader

import android.text.TextUtils
import app.datalayer.cached.FurnitureDataSource
import io.reactivex.rxjava3.functions.Function

/**
 * Builds the HTML page of the configuration problems report: the furnitures that have no theme,
 * the furnitures that have no structure (the two cannot be configured), then the categories read
 * with them.
 */
object ReportHtmlBuilder : Function<FurnitureDataSource.EntryLists, String> {
    override fun apply(entries: FurnitureDataSource.EntryLists): String {
        // 2000 is only the starting capacity; the builder grows as rows are added.
        val html = StringBuilder(2000)
        html.append("<html><head><meta charset=\"utf-8\"><title>Configuration problems</title></head><body>\n")
        appendFurnitures(html, "Furnitures without theme", entries.primaryEntries)
        appendFurnitures(html, "Furnitures without structure", entries.secondaryEntries)
        html.append("<h2>Categories (").append(entries.namedEntries.size).append(")</h2>\n")
        html.append("<table border=\"1\"><tr><th>Id</th><th>Name</th><th>Parent id</th><th>Catalog id</th></tr>\n")
        for (entry in entries.namedEntries) {
            // Names pass through TextUtils.htmlEncode, so characters such as < and & do not break
            // the markup; ids are appended as they are.
            html.append("<tr><td>").append(entry.id)
                    .append("</td><td>").append(TextUtils.htmlEncode(entry.name))
                    .append("</td><td>").append(entry.parentId)
                    .append("</td><td>").append(entry.linkedId)
                    .append("</td></tr>\n")
        }
        html.append("</table>\n</body></html>\n")
        return html.toString()
    }

    /**
     * Appends one section: two furnitures under Furnitures without theme give the heading
     * Furnitures without theme (2) and a table of two rows after the header, with names and
     * references encoded.
     */
    private fun appendFurnitures(html: StringBuilder, title: String, furnitures: List<FurnitureDataSource.FurnitureEntry>) {
        html.append("<h2>").append(title).append(" (").append(furnitures.size).append(")</h2>\n")
        html.append("<table border=\"1\"><tr><th>Id</th><th>Name</th><th>Reference</th><th>Catalog id</th></tr>\n")
        for (furniture in furnitures) {
            html.append("<tr><td>").append(furniture.id)
                    .append("</td><td>").append(TextUtils.htmlEncode(furniture.name))
                    .append("</td><td>").append(TextUtils.htmlEncode(furniture.reference))
                    .append("</td><td>").append(furniture.linkedId)
                    .append("</td></tr>\n")
        }
        html.append("</table>\n")
    }
}
