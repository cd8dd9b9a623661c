/*
 * Pairs a screen name with a product key and an order position as a plain value object, with
 * equality and hashing over all three fields.
 */
package product.model

class ScreenProduct(
    val screen: String,
    val product: String,
    val order: Int
) {
    override fun equals(other: Any?): Boolean {
        // A null other fails the is check, so this returns false.
        if (other !is ScreenProduct) return false

        if (screen != other.screen) return false
        if (product != other.product) return false
        if (order != other.order) return false

        return true
    }
    override fun hashCode(): Int {
        var result = screen.hashCode()
        result = 31 * result + product.hashCode()
        result = 31 * result + order
        return result
    }
    override fun toString(): String {
        return "ScreenProduct(screen=$screen, product=$product, order=$order)"
    }
}
