package app.controller

/**
 * Sink of [ITEM] items.
 */
interface ItemSink<ITEM> {
	/**
	 * Consume `item`.
	 *
	 * @param item item
	 */
	fun onItem(item: ITEM)
}
