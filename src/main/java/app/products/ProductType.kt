package app.products

/** The add-ons that the products tab lists. */
enum class ProductType {
    ANTIVIRUS,
    BREACH,
    GPS,
    CHAT,
}

/** What a product row shows beside its description: nothing, a scan under way, or a new feature not yet opened. */
enum class ProductSpecificState {
    DEFAULT,
    SCANNING,
    NEW,
}
