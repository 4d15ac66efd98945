/*
 * Builds the upload payload for an Ecolix quote from project recap items. The companion factories
 * turn each item that has furniture into a configuration sendable. toSimpleMap then adds the
 * token, customer and account fields to the base map and nests the result under a single "quote"
 * key. If setEcolixAccountInfo is not called before toSimpleMap, the three account fields are sent
 * as empty strings.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

class QuoteEcolix private constructor(sendables: List<Sendable>, customerName: String? = null, externalTokenId: String? = null) :
    Quote(sendables) {

    /**
     * An empty token becomes null, so the payload carries null rather than an empty string.
     */
    private val externalTokenId: String? = if (externalTokenId.isNullOrEmpty()) null else externalTokenId
    private var ecolixLogin: String = ""
    private var ecolixPassword: String = ""
    private var ecolixStoreCode: String = ""
    /**
     * An empty customer name is also turned into null.
     */
    private val customerName: String? = if (customerName.isNullOrEmpty()) null else customerName

    fun setEcolixAccountInfo(login: String, password: String, storeCode: String) {
        this.ecolixLogin = login
        this.ecolixPassword = password
        this.ecolixStoreCode = storeCode
    }

    override fun toSimpleMap(): MutableMap<String, Any?> {
        val map = mutableMapOf<String, Any?>()

        map["externalTokenId"] = this.externalTokenId
        map["customer"] = this.customerName

        // info compte
        map["ecolix_login"] = this.ecolixLogin
        map["ecolix_password"] = this.ecolixPassword
        map["ecolix_storecode"] = this.ecolixStoreCode

        // Base-class keys are added after the fixed keys, so a sendable whose attribute name
        // matches one of them, such as "customer", would replace it.
        map.putAll(super.toSimpleMap())

        val withQuote = mutableMapOf<String, Any?>()
        // Everything is nested one level down, as {"quote": {...}}.
        withQuote["quote"] = map
        return withQuote
    }

    companion object {
        /**
         * Envoie les configurations par leur référence ; le nom du client n'est envoyé que si elles
         * viennent toutes d'un même projet
         */
        @JvmStatic
        fun byReferences(itemsToSend: List<ProjectRecapView>, externalTokenId: String?): QuoteEcolix {
            // Single project for all furnitures
            var singleProject = true
            // Holds the first furniture item's project, so later items can be compared with it.
            var project: Project? = null
            val sendables = mutableListOf<Sendable>()
            for (cartItem in itemsToSend) {
                if (cartItem.configuration.hasFurniture()) {
                    if (project == null) {
                        project = cartItem.project()
                    } else if (project !== cartItem.project()) {
                        singleProject = false
                    }
                    // Each item's quantity is widened to Long for the by-reference quote.
                    sendables.add(QuoteFurnitureByReference(cartItem.configuration, cartItem.quantity.toLong()))
                }
            }

            var customerName: String? = null
            // If no item has furniture, project stays null and no customer name is sent. Items
            // without furniture never affect the single-project check.
            if (singleProject && project != null) {
                customerName = (project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME))?.name()
            }
            return QuoteEcolix(sendables, customerName, externalTokenId)
        }

        @JvmStatic
        fun fullConfiguration(itemsToSend: List<ProjectRecapView>, externalTokenId: String?): QuoteEcolix {
            val sendables = mutableListOf<Sendable>()
            for (cartItem in itemsToSend) {
                if (cartItem.configuration.hasFurniture()) {
                    sendables.add(QuoteFullConfiguration(cartItem.configuration))
                }
            }
            // A full-configuration quote never carries a customer name.
            return QuoteEcolix(sendables, null, externalTokenId)
        }
    }
}
