/*
 * Holds an Int value plus a one-way flag that markConsumed sets and nothing clears.
 */
package app.consumable

class ConsumableFlag private constructor(override val value: Int) : Consumable {
    private var consumed = false

    fun isConsumed(): Boolean  {
        return consumed
    }

    override fun markConsumed() {
        consumed = true
    }
}
