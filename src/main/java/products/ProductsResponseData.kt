package products

import com.google.gson.annotations.SerializedName

data class ProductsResponseData(
    @SerializedName("id") val id: Int,
    @SerializedName("item") val item: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("type") val type: Int,
    @SerializedName("price") val price: String,
    @SerializedName("regularPrice") val regularPrice: String,
    @SerializedName("count") val count: Long,
    @SerializedName("recurring") val recurring: Int,
    @SerializedName("periodType") val periodType: String,
    @SerializedName("periodCount") val periodCount: String,
    @SerializedName("pricePerMonth") val pricePerMonth: Double,
    @SerializedName("discountPercent") val discountPercent: Long,
    @SerializedName("bestValuePrice") val bestValuePrice: Long,
    @SerializedName("bought") val bought: Long,
    @SerializedName("infinity") val infinity: Long,
    @SerializedName("screens") val screens: Array<ProductScreenResponseData>?,
    @SerializedName("introductoryPrice") val introductoryPrice: String? = null
) {

    // Compares the screens array by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes also rejects null, since null?.javaClass is null.
        if (javaClass != other?.javaClass) return false

        // This cast cannot fail here; it only smart-casts other for the field checks below.
        other as ProductsResponseData

        if (id != other.id) return false
        if (item != other.item) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (price != other.price) return false
        if (regularPrice != other.regularPrice) return false
        if (count != other.count) return false
        if (recurring != other.recurring) return false
        if (periodType != other.periodType) return false
        if (periodCount != other.periodCount) return false
        if (pricePerMonth != other.pricePerMonth) return false
        if (discountPercent != other.discountPercent) return false
        if (bestValuePrice != other.bestValuePrice) return false
        if (bought != other.bought) return false
        if (infinity != other.infinity) return false
        if (introductoryPrice != other.introductoryPrice) return false
        // Two null arrays count as equal and exactly one null as unequal; otherwise contentEquals
        // compares element by element in order, using each ProductScreenResponseData's data-class
        // equals on name and order.
        if (screens != null) {
            if (other.screens == null) return false
            if (!screens.contentEquals(other.screens)) return false
        } else if (other.screens != null) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from id and folds in each field as 31 * result + fieldHash, letting Int overflow
        // wrap; for example, id 2 and an item hash of 5 give 67 after the next step.
        var result = id
        result = 31 * result + item.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + type
        result = 31 * result + price.hashCode()
        result = 31 * result + regularPrice.hashCode()
        result = 31 * result + count.hashCode()
        result = 31 * result + recurring
        result = 31 * result + periodType.hashCode()
        result = 31 * result + periodCount.hashCode()
        result = 31 * result + pricePerMonth.hashCode()
        result = 31 * result + discountPercent.hashCode()
        result = 31 * result + bestValuePrice.hashCode()
        result = 31 * result + bought.hashCode()
        result = 31 * result + infinity.hashCode()
        // Kotlin's hashCode on a nullable receiver yields 0 for null, so a missing
        // introductoryPrice contributes 0 rather than throwing.
        result = 31 * result + introductoryPrice.hashCode()
        // contentHashCode matches contentEquals, so arrays with equal elements hash alike.
        result = 31 * result + (screens?.contentHashCode() ?: 0)
        return result
    }
}
