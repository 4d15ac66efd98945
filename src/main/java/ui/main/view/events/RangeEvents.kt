package ui.main.view.events

/**
 * Events sent when the range of a configuration changes.
 */
class RangeEvents {

    /**
     * The range of a point of interest and of a group changed; a negative id means none.
     */
    class Update(val poiId: Long, val groupId: Long)
}
