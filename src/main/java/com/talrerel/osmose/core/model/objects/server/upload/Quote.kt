/*
 * Flattens a list of sendables into one map for upload. List sendables are merged into one list
 * per attribute name, and object sendables are stored as one map under their name. Subclasses
 * override toSimpleMap to wrap or extend this result.
 */
package com.talrerel.osmose.core.model.objects.server.upload

abstract class Quote(sendables: List<Sendable>) {
    private val sendables: List<Sendable> = sendables

    /**
     * Regroupe les listes par nom d'attribut, puis ajoute les objets.
     */
    open fun toSimpleMap(): MutableMap<String, Any?> {
        val toRet = mutableMapOf<String, Any?>()
        val outList = mutableMapOf<String, Any>()
        val outObj = mutableMapOf<String, Any>()

        for (sendable in sendables) {
            when (sendable) {
                is SendableList -> {
                    // Sendables with the same attribute name append to one shared list, so two
                    // furniture quotes both named "furnitures" give one list of two maps.
                    val arr = outList.getOrPut(sendable.attributeName()) { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
                    sendable.toSimpleMaps().let { arr.addAll(it) }
                }
                is SendableObject -> {
                    // A later object with the same attribute name replaces the earlier one.
                    outObj[sendable.attributeName()] = sendable.toSimpleMap()
                }
                else -> {
                    // Any other Sendable subtype stops the whole build with an exception.
                    throw IllegalArgumentException("Unsupported sendable class")
                }
            }
        }

        // Les listes d'abord, puis les objets, sur la première dimension de l'objet
        toRet.putAll(outList)
        // Objects are put after lists, so an object whose name matches a list key overwrites that
        // list.
        toRet.putAll(outObj)

        return toRet
    }
}
