/*
 * Holds one product's identity, pricing strings, billing settings and optional screen placements,
 * and gives it value semantics. Equality, hashing and printing are written by hand rather than
 * generated, so that the screens array is compared, hashed and printed by its elements. The fields
 * used by equals and hashCode must stay the same set, or equal products could end up with
 * different hashes.
 */
package product.model

class Product(
    val productId: Int,

    val item: String,

    private val name: String,

    private val description: String,

    private val type: Int,

    val price: String,

    private val regularPrice: String,

    private val recurring: Int,

    val periodType: String,

    val discountPercent: Long,

    private val pricePerMonth: Double,

    val screens: Array<ScreenProduct>?,

    val introductoryPrice: String? = null
) {
    // periodType, discountPercent and introductoryPrice take no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of any subclass is never equal to a plain
        // Product, and a null other yields a null class and returns false.
        if (javaClass != other?.javaClass) return false

        other as Product

        if (productId != other.productId) return false
        if (item != other.item) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (price != other.price) return false
        if (regularPrice != other.regularPrice) return false
        if (recurring != other.recurring) return false
        if (pricePerMonth != other.pricePerMonth) return false
        // contentEquals compares the arrays element by element through ScreenProduct.equals; two
        // null arrays count as equal, while null against a non-null array does not.
        if (!screens.contentEquals(other.screens)) return false

        return true
    }

    override fun hashCode(): Int {
        // Mirrors the fields in equals: each step multiplies by 31 and adds the next field's hash,
        // so productId 5 becomes 155 plus the item hash. contentHashCode gives 0 for null screens.
        var result = productId
        result = 31 * result + item.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + type
        result = 31 * result + price.hashCode()
        result = 31 * result + regularPrice.hashCode()
        result = 31 * result + recurring
        result = 31 * result + pricePerMonth.hashCode()
        result = 31 * result + screens.contentHashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the screen elements instead of the array reference;
        // introductoryPrice is left out of the text.
        return "Product(productId=$productId, item=$item, name=$name, description=$description, type=$type, price=$price, regularPrice=$regularPrice, recurring=$recurring, periodType=$periodType, discountPercent=$discountPercent, pricePerMonth=$pricePerMonth, screens=${screens.contentToString()})"
    }
}
