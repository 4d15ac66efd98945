/*
 * Builds the text and HTML pieces of a cart email from project recap views. groupByProject first
 * merges similar configurations of each project into one view with a higher quantity, and drops
 * projects whose furniture cannot be added to the cart. recapText then renders one grouped view
 * per call in one of three layouts, chosen by the mail style, and appends the furniture name to a
 * list the caller owns. The companion helpers fill bracketed placeholders in a localized template
 * from sender form values, sum prices and ecotaxes over views, and format a price block that
 * recapText also uses for its row cells. All localized text is read through Model.instance().
 */
package app.cart.email

import d.a.a.b.a.lifecycle.BasePresenter
import app.mail.style.HtmlCss
import app.mail.style.LogoHeaderCss as PoldemCss
import app.mail.style.GridTableCss as StresslessCss
import app.dates.formatShortDate
import app.html.appendBold
import app.html.appendDiv
import app.html.appendHeading3
import app.html.appendItalic
import app.html.appendWrapped
import app.configurator3.withColon
import app.cart.email.MailTypes.MailOptions
import app.cart.email.MailTypes.MailStyle
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.utils.PriceUtils
import com.talrerel.osmose.core.model.utils.StresslessTextsUtils
import com.talrerel.osmose.core.model.utils.parts.FloorLayout
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Date

/**
 * A presenter that holds an optional callback and renders cart recap content. It keeps no other
 * state between calls, so its rendering methods can be called in any order.
 */
class CartEmailGenerator : BasePresenter(), MailTypes {
    /**
     * Typed as Any? so any caller object can be stored. It is null until setCallback is called.
     */
    private var callback: Any? = null

    override fun setCallback(callback: Any?) {
        this.callback = callback
    }

    /**
     * Groups similar configurations of each project so we can count them,
     * and generate mail with one item and a quantity attribute.
     */
    fun groupByProject(items: Collection<ProjectRecapView>): List<RecapViewsByProject> {
        // LinkedHashMap keeps projects in the order their first view appears in items, so the
        // returned list follows input order. Because Project is the key, grouping relies on its
        // equals and hashCode.
        val byProject = LinkedHashMap<Project, MutableList<ProjectRecapView>>()
        // Group items
        for (view in items) {
            if (byProject.containsKey(view.project())) {
                val existingList = byProject[view.project()]!!
                // Check if similar
                var addToList = true
                // Every existing view that is similar to the candidate gets its quantity raised,
                // and the candidate is then not added. So the view that arrived first carries the
                // count. Example: views A, B and C of one project, with B similar to A, give the
                // list [A with quantity plus one, C].
                for (existingView in existingList) {
                    if (existingView.configuration.isSimilarTo(view.configuration)) {
                        existingView.quantity++
                        addToList = false
                    }
                }
                // candidate is unique, so add it
                if (addToList) {
                    existingList.add(view)
                }
            } else {
                // The first view of a project starts that project's list unchanged, and its own
                // quantity is not touched.
                val projectConfigurations = ArrayList<ProjectRecapView>()
                projectConfigurations.add(view)
                byProject[view.project()] = projectConfigurations
            }
        }
        // Keep only projects that have no furniture
        // that cannot be added to the cart
        val result = ArrayList<RecapViewsByProject>()
        for ((key, recapViews) in byProject) {
            // A project is kept when none of its basic configurations has furniture flagged as not
            // addable to the cart. A project with no furniture at all passes, and its views stay
            // in grouped order.
            if (key.basicConfigurations()
                    .firstOrNull { it.hasFurniture() && !it.furniture().canBeAddedToCart } == null
            ) {
                result.add(RecapViewsByProject(key, recapViews))
            }
        }
        return result
    }

    /**
     * Renders one grouped view as a fragment for the mail body. index is the number shown in the
     * configuration header, and the last Boolean only lengthens the separator in one layout.
     */
    internal fun recapText(
        generationInfo: MailOptions,
        view: ProjectRecapView,
        furnitureNames: MutableList<String>,
        index: Int,
        prestashop: Boolean
    ): String {
        val builder = StringBuilder()
        // Requires a FURNITURE item in view.items: first throws NoSuchElementException when there
        // is none, and the cast throws if the item is not a ConfigurationViewFurniture. The name
        // is added to the caller's list on every call, so the list grows by one per rendered view,
        // duplicates included.
        val furniture = view.items.first {
            it.type === ConfigurationViewType.FURNITURE
        } as ConfigurationViewFurniture
        furnitureNames.add(furniture.name())

        // on génère les descriptions
        when (generationInfo.generationStyle) {
            // Four-column row: quantity, description, then two price cells from totalPrice(false)
            // and totalPrice(true). Ecotax is passed as zero and details are off, so each price
            // cell holds only the formatted price, or "-" when the catalog cannot format it.
            MailStyle.HTML_STRESSLESS -> with(StresslessCss) {
                val catalog = furniture.configuration.requireCatalog()
                // Only accessory and shade items are kept, in view order. The cast assumes each of
                // them is a ConfigurationViewPart.
                val orderedParts = view.items.filter {
                    it.type in listOf(ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE)
                }.map {
                    it as ConfigurationViewPart
                }
                val row = StringBuilder()
                row.appendDiv(view.quantity.toString(), "class=\"column large-1\"", true)
                // The description cell is the furniture description followed directly by the
                // accessory descriptions joined with <br/>. Shades, and accessories whose
                // description is null or blank, add nothing. No separator is placed between the
                // furniture text and the first accessory text.
                val descriptionCell = StringBuilder()
                        .apply {
                            StresslessTextsUtils.stresslessDescription(furniture.configuration)?.let { append(it) }
                        }
                        .append(
                                orderedParts.map {
                                    when (val part = it.part) {
                                        is Accessory -> StresslessTextsUtils.stresslessDescription(part)
                                        else -> null
                                    } ?: ""
                                }.filter { it.isNotBlank() }
                                        .joinToString("<br/>")
                        ).toString()
                row.appendDiv(
                        descriptionCell,
                        "class=\"column large-7\"",
                        true
                )
                row.appendDiv(
                        formatPriceBlock(
                                catalog,
                                view.totalPrice(false),
                                BigDecimal.ZERO,
                                generationInfo,
                                "-",
                                showDetails = false
                        ),
                        "class=\"column large-2\"",
                        true
                )
                row.appendDiv(
                        formatPriceBlock(
                                catalog,
                                view.totalPrice(true),
                                BigDecimal.ZERO,
                                generationInfo,
                                "-",
                                showDetails = false
                        ),
                        "class=\"column large-2\"",
                        true
                )

                // The four cells are wrapped together in a single row div.
                builder.appendDiv(row.toString(), "class=\"row row-table\"", true)
            }
            // Free-flowing layout: a header with the index, the price, the quantity only when it
            // is above one, then each accessory with its shades and price, and finally a dashed
            // rule.
            MailStyle.HTML_POLDEM -> with(PoldemCss) {
                val accessories = view.items
                        .filter {
                            it.type == ConfigurationViewType.ACCESSORY
                        }.map {
                            it as ConfigurationViewPart
                        }

                builder.append("<br/>")
                builder.append(
                        withColon("${Model.instance().text(Strings.CART_EMAIL_CONFIG_HEADER)} $index")

                )

                // The price is null when the catalog cannot format totalPrice, and then nothing
                // follows the header. The ecotax is added after a space only when it can be
                // formatted too.
                val price =
                        view.configuration.requireCatalog().let { catalog ->
                            val totalPrice = view.totalPrice()
                            val totalEcotax = view.totalEcotax()
                            PriceUtils.priceAsString(catalog, totalPrice)?.let { priceText ->
                                val priceBuilder = StringBuilder()
                                priceBuilder.append(priceText)
                                PriceUtils.ecotaxAsString(catalog, totalEcotax)
                                        ?.also { ecoTax ->
                                            priceBuilder.append(" ")
                                            priceBuilder.append(ecoTax)
                                        }

                                priceBuilder.toString()
                            }
                        }
                price?.also { p ->
                    builder.append(" $p")
                }

                // A single unit prints no quantity line in this layout.
                if (view.quantity > 1) {
                    builder.append("<br/>")
                    builder.append(
                            ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_QUANTITY)
                    )
                    builder.append(" ")
                    builder.append(view.quantity)
                }

                for (item in accessories) {
                    builder.append("<br/>")
                    item.part.run {
                        // The cast assumes every ACCESSORY item's part is an Accessory. A
                        // non-blank description comes before the name, separated by " / ".
                        val accessory = this as Accessory
                        accessory.description()
                                ?.takeIf { desc -> !desc.isBlank() }
                                ?.also { desc -> builder.append(desc).append(" / ") }
                        // After the name, only shades whose parent target is a Zone reporting
                        // overridable are listed, one per line. A null target is skipped, and a
                        // target that is not a Zone makes the cast throw.
                        builder.append(accessory.name())
                        builder.append("<br/>")
                        // associated shades
                        item.configuration.shadesOnParent(accessory.idAsParent())
                                .filter { (it.parentTarget() as Zone?)?.overridable() == true }
                                .forEach { shade ->
                                    builder.append(shade.name())
                                            .append("<br/>")
                                }
                        builder.append(
                                item.price(ConfigurationViewItem.Usage.HTML)
                        )
                        builder.append("<br/>")
                    }
                }

                builder.append("<br/>")
                builder.append("--------------------------------")
                // When the flag is set, the separator is three times as long.
                if (prestashop) {
                    builder.append("--------------------------------")
                    builder.append("--------------------------------")
                }
                builder.append("<br/>")
                builder.append("<br/>")
            }
            else -> {
                // Default layout for every other style. usage picks HTML or MAIL formatting for
                // each item's strings, and line breaks are <br/> or a newline to match.
                with(HtmlCss) {
                    val headerList = view.items.filter {
                        it.type in listOf(
                                ConfigurationViewType.SHADE_HEADER,
                                ConfigurationViewType.ACCESSORY,
                                ConfigurationViewType.SHADE,
                                ConfigurationViewType.ACCESSORY_HEADER
                        )
                    }
                    val usage = if (generationInfo.generationStyle.isHtml) {
                        ConfigurationViewItem.Usage.HTML
                    } else {
                        ConfigurationViewItem.Usage.MAIL
                    }
                    // The header is the localized label, the index, a period and the furniture
                    // name. It is wrapped in a span and then passed to appendHeading3 with the
                    // html flag.
                    val headerText = Model.instance().text(Strings.CART_EMAIL_CONFIG_HEADER) + " " + (index) +
                            ". " + furniture.name()
                    builder.appendHeading3(
                            StringBuilder(headerText.length + 10)
                                    .apply {
                                        appendWrapped(
                                                headerText,
                                                "<span>",
                                                "</span>",
                                                0,
                                                0,
                                                generationInfo.generationStyle.isHtml
                                        )
                                    }
                                    .toString(),
                            generationInfo.generationStyle.isHtml
                    )

                    // Unlike the previous layout, a quantity of one is printed here. Only a zero
                    // or negative quantity skips the line. The label is made bold through
                    // formatText only in HTML.
                    if (view.quantity >= 1) {
                        val quantityText = ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_QUANTITY)
                        builder.append(
                                if (generationInfo.generationStyle.isHtml) {
                                    Model.instance()
                                            .formatText(FormatType.BOLD_EMAIL, quantityText)
                                } else {
                                    quantityText
                                }
                        )
                        builder.append(" ")
                        builder.append(view.quantity)
                        builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                    }
                    // These flags add a line break between consecutive accessory blocks and
                    // between consecutive shade blocks, but never before the first block of each
                    // kind.
                    var firstAccessoryBlock = true
                    var firstShadeBlock = true
                    // Furniture fields are appended in a fixed order, each only when present, with
                    // no separators added here. Each accessor formats its own text for the chosen
                    // usage.
                    if (furniture.hasReference()) {
                        builder.append(furniture.reference(usage))
                    }
                    if (furniture.hasConfigurationPrice()) {
                        builder.append(furniture.configurationPrice(usage))
                    }
                    if (furniture.hasDescription()) {
                        builder.append(furniture.description(usage))
                    }
                    if (furniture.hasShortDescription()) {
                        builder.append(furniture.shortDescription(usage))
                    }
                    // Items keep their view order, so each header is written where it sits among
                    // the parts.
                    headerList.forEach { item ->
                        when (item.type) {
                            ConfigurationViewType.SHADE_HEADER -> {
                                item as ConfigurationViewShadeHeader
                                builder.append(
                                        item.title(usage)
                                )
                                // A null total leaves the title on its own.
                                val totalPriceAsString = item.totalPrice(usage)
                                totalPriceAsString?.let {
                                    builder.append(
                                            it
                                    )
                                }
                            }
                            ConfigurationViewType.ACCESSORY, ConfigurationViewType.SHADE -> {
                                if (item.type == ConfigurationViewType.ACCESSORY) {
                                    if (firstAccessoryBlock) {
                                        firstAccessoryBlock = false
                                    } else {
                                        builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                                    }
                                }
                                if (item.type == ConfigurationViewType.SHADE) {
                                    if (firstShadeBlock) {
                                        firstShadeBlock = false
                                    } else {
                                        builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                                    }
                                }

                                item as ConfigurationViewPart
                                val partStyle = generationInfo.partGenerationStyle
                                val partLine = StringBuilder(50)
                                // first part style: detailed line, second one: family and name only
                                when (partStyle.ordinal) {
                                    // With a shown price and a quantity, the line reads name, "
                                    // (", price, a space, quantity, ")". With only a quantity, the
                                    // bracket opens straight after the name. With neither, there
                                    // are no brackets. Reference, unit details and description
                                    // follow outside the brackets.
                                    0 -> {
                                        partLine.append(item.name())
                                        var bracketClosed = true
                                        if (item.displayPartPrice()) {
                                            partLine.append(" (")
                                            partLine.append(item.price(usage))
                                            bracketClosed = false
                                        }
                                        if (item.hasQuantity()) {
                                            if (bracketClosed) {
                                                partLine.append("(")
                                                bracketClosed = false
                                            } else {
                                                partLine.append(" ")
                                            }
                                            partLine.append(item.quantity(usage))
                                        }
                                        if (!bracketClosed) {
                                            partLine.append(")")
                                        }
                                        if (item.hasReference()) {
                                            partLine.append(item.reference(usage))
                                        }
                                        if (item.hasUnitDetails()) {
                                            partLine.append(item.unitDetails(usage))
                                        }
                                        if (item.hasDescription()) {
                                            partLine.append(item.description(usage))
                                        }
                                    }
                                    1 -> {
                                        // A non-empty family is trimmed of leading and trailing
                                        // characters at or below space, then used as a prefix.
                                        // Example: family " Chairs " and name "Leg" give "Chairs /
                                        // Leg". A null or empty family gives the name alone.
                                        val family = item.family()
                                        if (family != null && family.isNotEmpty()) {
                                            partLine.append(family.trim { it <= ' ' })
                                            partLine.append(" / ")
                                        }
                                        partLine.append(item.name())
                                    }
                                    else -> throw IllegalArgumentException(
                                            "Unsupported part generation style : $partStyle"
                                    )
                                }
                                // Each part is written as a bullet symbol, a space, the part line
                                // and one line break.
                                builder.append(Model.instance().text(Strings.BULLET_SYMBOL))
                                builder.append(" ")
                                builder.append(partLine.toString())
                                builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                            }
                            ConfigurationViewType.ACCESSORY_HEADER ->
                                builder.append(
                                        (item as ConfigurationViewAccessoryHeader).title(usage)
                                )
                            else -> {
                                // these cannot occur as those cases are filtered
                            }
                        }
                    }
                    // The closing rule has one break before it and two after, which leaves a blank
                    // line between rendered views.
                    builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                    builder.append("--------------------------------")
                    builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                    builder.append(if (generationInfo.generationStyle.isHtml) "<br/>" else "\n")
                }
            }
        }

        return builder.toString()
    }

    /**
     * Stateless helpers that recapText reuses and that can be called without an instance.
     */
    companion object EmailTextHelper {

        /**
         * Loads the template for strings and replaces each bracketed placeholder that has data.
         * Placeholders without a value stay as literal text. Sender values are used only when
         * formResult is not null, but [DATE] is filled whenever it appears.
         */
        fun fillPlaceholders(
                strings: Strings,
                generationInfo: MailOptions,
                view: Collection<ProjectRecapView>
        ): String {

            var result = Model.instance().text(strings)

            val html = generationInfo.generationStyle.isHtml
            with(generationInfo.formResult) {
                if (this != null) {
                    // String.replace swaps every occurrence, so a placeholder repeated in the
                    // template gets the same value each time.
                    stringValueOf(SenderFormField.PHONE)
                            ?.apply {
                                result = result.replace("[PHONE]", this)
                            }
                    // The name is first and last name joined by one space, or whichever of the two
                    // exists. With neither, [NAME] is left as is.
                    StringBuilder(16)
                            .apply {
                                stringValueOf(SenderFormField.FIRST_NAME)?.let { append(it) }
                                stringValueOf(SenderFormField.LAST_NAME)?.let {
                                    if (isNotEmpty()) append(" ")
                                    append(it)
                                }
                                if (isNotEmpty()) {
                                    result = result.replace("[NAME]", this.toString())
                                }
                            }
                    // The address is the street and a line break, then zip code and city joined by
                    // a space. Example: street "1 Main St", zip "12345" and city "Town" give "1
                    // Main St", a break, then "12345 Town". [ADDRESS] stays when all three are
                    // missing.
                    StringBuilder(16)
                            .apply {
                                stringValueOf(SenderFormField.STREET)?.let {
                                    append(it)
                                    append(
                                            if (html) "<br/>" else "\n"
                                    )
                                }
                                stringValueOf(SenderFormField.ZIPCODE)?.let {
                                    append(it)
                                }
                                stringValueOf(SenderFormField.CITY)?.let {
                                    if (isNotEmpty()) append(" ")
                                    append(it)
                                }
                                if (isNotEmpty()) {
                                    result = result.replace("[ADDRESS]", this.toString())
                                }
                            }
                    stringValueOf(SenderFormField.STORE_NAME)?.apply {
                        result = result.replace("[STORE_NAME]", this)
                    }
                    stringValueOf(SenderFormField.STORE_MANAGER_NAME)?.apply {
                        result = result.replace("[STORE_MANAGER_NAME]", this)
                    }
                    // The surface is rounded to two decimals half-even, then trailing zeros are
                    // stripped. So 12.345 gives "12.34m²" and 10.00 gives "10m²". The tile count
                    // is worked out only when a surface exists.
                    numericValueOf(SenderFormField.ROOM_SURFACE)?.let { surface ->
                        result = result.replace(
                                "[ROOM_SURFACE]",
                                "${
                                    surface.setScale(2, RoundingMode.HALF_EVEN)
                                            .stripTrailingZeros()
                                            .toPlainString()
                                }m²"
                        )

                        // The tile count uses the first accessory attached at parent id -1 in the
                        // first view's configuration. The placeholder becomes "0" when there is no
                        // view, no such accessory, or a null or non-positive tile surface.
                        if (result.contains("[FLOOR_TILES_COUNT]")) {
                            val maxFurnitureCardinality = view.firstOrNull()
                                    ?.configuration
                                    ?.let {
                                        // accessories linked to the furniture
                                        it.accessoriesOnParent(-1L)
                                                .firstOrNull()

                                    }
                                    ?.let {
                                        // The count is room surface divided by tile surface at
                                        // DECIMAL128 precision, times the extra-tiles factor,
                                        // raised to at least 1, then rounded half-even to a whole
                                        // number. Example: 10 over 0.5 gives 20 before the factor,
                                        // and a result of 0.4 after the factor becomes 1.
                                        it.surface()
                                                ?.takeIf { tileSurface ->
                                                    tileSurface > BigDecimal.ZERO
                                                }
                                                ?.let { tileSurface ->
                                                    surface.divide(
                                                            tileSurface,
                                                            MathContext.DECIMAL128
                                                    )
                                                            .multiply(
                                                                    FloorLayout.EXTRA_TILES_FACTOR
                                                            )
                                                            // Take only integer
                                                            .max(BigDecimal.ONE)
                                                            .setScale(
                                                                    0,
                                                                    RoundingMode.HALF_EVEN
                                                            )
                                                            .toPlainString()
                                                }
                                    } ?: "0"

                            result = result.replace(
                                    "[FLOOR_TILES_COUNT]",
                                    maxFurnitureCardinality
                            )
                        }
                    }
                }
            }
            // Checked outside the form block, so the current date is filled in even without form
            // data.
            if (result.contains("[DATE]")) {
                result = result.replace(
                        "[DATE]",
                        Date().formatShortDate()
                )
            }

            return result
        }

        /**
         * Adds totalPrice() and totalEcotax() of every view, in iteration order. An empty
         * collection gives zero for both. The pair holds the price first and the ecotax second.
         */
        fun sumTotals(items: Collection<ProjectRecapView>): Pair<BigDecimal, BigDecimal> {
            var totalPrice = BigDecimal.ZERO
            var totalEcotax = BigDecimal.ZERO
            items.forEach {
                totalPrice = totalPrice.add(it.totalPrice())
                totalEcotax = totalEcotax.add(it.totalEcotax())
            }
            return totalPrice to totalEcotax
        }

        /**
         * Formats a total with its ecotax. With showDetails it adds a total label before the price
         * and an indicative-price note after it. When the catalog cannot format the price, the
         * result is default, or an empty string if default is null. The ecotax text is left out
         * when it cannot be formatted.
         */
        fun formatPriceBlock(
                mainCatalog: Catalog,
                totalPrice: BigDecimal,
                totalEcotax: BigDecimal,
                generationInfo: MailOptions,
                default: String? = null,
                showDetails: Boolean = true
        ): String {
            val builder = StringBuilder()
            with(generationInfo) {
                val html = generationStyle.isHtml
                PriceUtils.priceAsString(
                        mainCatalog,
                        totalPrice
                )?.apply {
                    // Bold only when details are shown and the output is HTML, so the detail-free
                    // price cells built by recapText stay plain.
                    val makeBold = showDetails && html
                    val priceText = buildString {
                        if (showDetails) {
                            append(ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PRICE_TOTAL))
                            append(" ")
                        }
                        // this@apply is the formatted price string returned by priceAsString, not
                        // the builder being filled.
                        append(this@apply)
                        PriceUtils.ecotaxAsString(
                                mainCatalog,
                                totalEcotax
                        )?.also {
                            append(" $it")
                        }
                    }
                    builder
                            .appendBold(priceText, makeBold)

                    // The note goes on its own line, made italic and then wrapped in small tags,
                    // both depending on the html flag.
                    if (showDetails) {
                        builder.append(if (html) "<br/>" else "\n")
                        val indicativeText = Model.instance().text(Strings.CART_EMAIL_PRICE_INDICATIVE)
                        builder.appendWrapped(
                                StringBuilder(indicativeText.length + 10)
                                        .apply {
                                            appendItalic(indicativeText, html)
                                        }
                                        .toString(),
                                "<small>",
                                "</small>",
                                0,
                                1,
                                html
                        )
                    }
                }
                        ?: default?.also { defaultValue ->
                            builder.append(defaultValue)
                        }
            }
            return builder.toString()
        }
    }
}
