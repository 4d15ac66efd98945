/*
 * A mutable holder that callers fill in, pairing an optional section with its list of categories.
 */
package app.dorraren

/**
 * A part chooser section with the categories listed under it; a null section lists them on their own.
 */
class SectionCategories {
    var section: DorraRen.Section? = null
    val categories: MutableList<DorraRen.Category2> = ArrayList()
}
