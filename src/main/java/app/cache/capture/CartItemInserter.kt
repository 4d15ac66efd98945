/*
 * Writes a cart recap view back to storage as an Rx Action. Inside one transaction it first
 * updates the cart row whose _id equals the view's id, then reads the configuration's furniture.
 * Only when that furniture has multiple variants does it also update the furniture_configuration
 * row for the configuration's id. Both writes use table.database().updateAll with an _id equality
 * filter.
 */
package app.cache.capture

import app.database.tables.QueryBuilder
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.functions.Action

// Stores the cart item's hash and quantity, and the selected variant of its configuration
class CartItemInserter constructor(
    val table: CartMigration,
    val recapView: ProjectRecapView
) : Action {
    override fun run() {
        // Both updates share one transaction, so the quantity and the variant are committed
        // together.
        table.runInTransaction {
            val cartValues = TypedContentValues()
            val tableValues: MutableList<TableValues> = ArrayList(1)
            val items: MutableList<TypedContentValues> = ArrayList(1)
            // The value comes from the view's hashCode(), and CartMigration keeps an index on this
            // column.
            cartValues.putInteger("similarity_hashcode", recapView.hashCode())
            cartValues.putInteger("quantity", recapView.quantity)
            items.add(cartValues)
            tableValues.add(
                TableValues(
                    CartMigration.SCHEMA,
                    items
                )
            )
            table.database().updateAll(
                tableValues,
                QueryBuilder
                    .equalsLong(CartMigration.SCHEMA, "_id", recapView.id)
            )
            val furniture = recapView.configuration.furniture()
            if (furniture.hasMultipleVariants()) {
                val variantValues = TypedContentValues()
                val variantsValues: MutableList<TypedContentValues> = ArrayList(1)
                val variantTableValues: MutableList<TableValues> = ArrayList(1)
                // currentVariant() may be null, and the safe call then writes a null variant_id.
                val variant = furniture.currentVariant()
                variantValues.putLong(
                    "variant_id",
                    variant?.id()
                )
                variantsValues.add(variantValues)
                variantTableValues.add(
                    TableValues(
                        "furniture_configuration",
                        variantsValues
                    )
                )
                table.database().updateAll(
                    variantTableValues,
                    QueryBuilder
                        .equalsLong(
                            "furniture_configuration",
                            "_id",
                            recapView.configuration.id
                        )
                )
            }
        }
    }
}
