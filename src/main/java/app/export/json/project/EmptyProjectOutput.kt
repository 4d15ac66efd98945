package app.export.json.project

/*
    Row cursor that yields no rows.
 */
class EmptyProjectOutput : JsonRowCursor() {
    /**
     * Both overrides do nothing on purpose, so the cursor stays empty.
     */
    override fun fillRows(output: MutableList<Map<Int, Any?>>) {}
    override fun readRow(row: JsonRowCursor, map: Map<Int, Any?>) {}
}
