package app.cart.controller

/**
 * A load of a [ShadeFlow] (one of its [ShadeFlow.LoadType]s): the consumers of the load's result
 * reach the screen through [outer].
 */
open class FlowHolder(val outer: ShadeFlow)
