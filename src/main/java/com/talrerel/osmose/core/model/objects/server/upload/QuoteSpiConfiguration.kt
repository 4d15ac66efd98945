/*
 * Sends one configuration as a "products" entry for an SPI quote. Base and total prices are sent
 * with their ecotax split out. Only displayable accessories and shades are listed, each with its
 * own prices, photo and target name. Quantity is fixed at 1.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget

import java.math.BigDecimal

class QuoteSpiConfiguration(configuration: Configuration) : ConfigurationQuote(configuration, 1) {
    override fun toSimpleMaps(): MutableList<MutableMap<String, Any?>> {
        val out = mutableMapOf<String, Any?>()

        out["reference"] = configuration.reference()
        out["name"] = configuration.name()
        out["quantity"] = quantity

        // The photo URL key is present only when the first furniture photo exists and has a URL.
        configuration.furniture().photos().getOrNull(0)?.url()?.let {
            out["photo_url"] = it
        }

        // The base fields cover the bare furniture, while the total fields cover the whole
        // configuration.
        val baseEcotax: BigDecimal = configuration.furniture().ecotax()
        out["base_price"] = priceWithoutEcotax(configuration.furniture().price(), baseEcotax)
        out["base_ecotax"] = baseEcotax

        val configurationEcotax = configuration.ecotax()
        out["total_price"] = priceWithoutEcotax(configuration.price(), configurationEcotax)
        out["total_ecotax"] = configurationEcotax

        // Parts are filtered before mapping, so hidden parts never appear in either list.
        out["accessories"] = configuration.accessories().values.filter { shouldDisplayPart(it) }.map { getPartMap(configuration, it) }
        out["shades"] = configuration.shades().values.filter { shouldDisplayPart(it) }.map { getPartMap(configuration, it) }
        return mutableListOf(out)
    }

    override fun attributeName(): String {
        return "products"
    }

    companion object {
        /**
         * Le prix d'un produit ne doit pas inclure l'écotaxe
         */
        private fun priceWithoutEcotax(price: BigDecimal, ecotax: BigDecimal): BigDecimal {
            // The result is clamped at zero, so a price of 10 with an ecotax of 12 gives 0.
            val withoutEcotax = price - ecotax
            return if (withoutEcotax < BigDecimal.ZERO) BigDecimal.ZERO else withoutEcotax
        }

        /**
         * Ne sont pas renvoyées :
         *  - les pièces de prix "inclus" (sauf pour les parties overridable)
         */
        private fun shouldDisplayPart(part: BasePart<*>): Boolean {
            // Elvis binds tighter than ||, so a part is kept if its target is overridable or its
            // price is above zero. A part with no parent target and a price of 0 is dropped.
            return part.parentTarget<BaseTarget>()?.overridable() ?: false || part.price() > BigDecimal.ZERO
        }

        private fun getPartMap(configuration: Configuration, part: BasePart<*>): MutableMap<String, Any> {
            val outPart = mutableMapOf<String, Any>()
            outPart["reference"] = part.reference()
            outPart["name"] = part.name()
            part.photo()?.run { url()?.run { outPart["photo_url"] = this } }

            val partEcotax = part.ecotax()
            outPart["price"] = priceWithoutEcotax(part.price(), partEcotax)
            outPart["ecotax"] = partEcotax

            // TODO ca serait quand meme plus propre si on pouvait retourner Any ou Modifiable, voir même soit une accessory, soit une shade
            val toTryParent = part.parentModifiable()
            // A parent that is not an Accessory, such as a shade, gives null here.
            val accessory = toTryParent as? Accessory // si c'est une shade ca renvoie null

            // If the part has no parent target, "target" is an empty string.
            outPart["target"] = part.parentTarget<BaseTarget>()?.name(configuration, accessory) ?: ""
            return outPart
        }
    }
}
