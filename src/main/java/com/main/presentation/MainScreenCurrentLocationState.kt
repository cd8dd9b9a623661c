/*
 * Holds what the main screen shows for the current location: selection flags, country and city
 * names, and images given as resource ids or remote data. equals and hashCode are written by hand
 * because generated data class versions compare the ByteArray fields by reference. Here the arrays
 * are compared by content.
 */
package com.main.presentation

data class MainScreenCurrentLocationState(
    val locationIsSelected: Boolean,
    val isDoubleLocation: Boolean = false,
    val isOptimalLocation: Boolean = false,
    val viaCountryImage: Int? = null,
    val viaCountryImageRemote: ByteArray? = null,
    val targetCountryImage: Int? = null,
    val targetCountryImageRemote: ByteArray? = null,
    val locationCountryName: String?,
    val locationCityName: String?,
    val currentLocationImageId: Int?,
    val currentLocationImageRemote: String? = null,
    val setBorderOnIcon: Boolean = true
) {
    /**
     * A state is equal only to another MainScreenCurrentLocationState whose every field matches; a
     * subclass or another type fails the javaClass check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MainScreenCurrentLocationState

        if (locationIsSelected != other.locationIsSelected) return false
        if (isDoubleLocation != other.isDoubleLocation) return false
        if (isOptimalLocation != other.isOptimalLocation) return false
        if (viaCountryImage != other.viaCountryImage) return false
        // Two nulls match, and null against an array differs. Two arrays match only if they have
        // the same length and the same bytes in order.
        if (viaCountryImageRemote != null) {
            if (other.viaCountryImageRemote == null) return false
            if (!viaCountryImageRemote.contentEquals(other.viaCountryImageRemote)) return false
        } else if (other.viaCountryImageRemote != null) return false
        if (targetCountryImage != other.targetCountryImage) return false
        if (targetCountryImageRemote != null) {
            if (other.targetCountryImageRemote == null) return false
            if (!targetCountryImageRemote.contentEquals(other.targetCountryImageRemote)) return false
        } else if (other.targetCountryImageRemote != null) return false
        if (locationCountryName != other.locationCountryName) return false
        if (locationCityName != other.locationCityName) return false
        if (currentLocationImageId != other.currentLocationImageId) return false
        // This field is a String, so contentEquals compares its characters, as == would.
        if (currentLocationImageRemote != null) {
            if (other.currentLocationImageRemote == null) return false
            if (!currentLocationImageRemote.contentEquals(other.currentLocationImageRemote)) return false
        } else if (other.currentLocationImageRemote != null) return false
        return setBorderOnIcon == other.setBorderOnIcon
    }

    /**
     * Folds each field in declaration order with factor 31, using contentHashCode for arrays so
     * equal states hash alike. Null fields add 0; for example, a null viaCountryImage adds 0
     * before the next multiply.
     */
    override fun hashCode(): Int {
        var result = locationIsSelected.hashCode()
        result = 31 * result + isDoubleLocation.hashCode()
        result = 31 * result + isOptimalLocation.hashCode()
        result = 31 * result + (viaCountryImage ?: 0)
        result = 31 * result + (viaCountryImageRemote?.contentHashCode() ?: 0)
        result = 31 * result + (targetCountryImage ?: 0)
        result = 31 * result + (targetCountryImageRemote?.contentHashCode() ?: 0)
        result = 31 * result + (locationCountryName?.hashCode() ?: 0)
        result = 31 * result + (locationCityName?.hashCode() ?: 0)
        result = 31 * result + (currentLocationImageId ?: 0)
        result = 31 * result + (currentLocationImageRemote?.hashCode() ?: 0)
        result = 31 * result + setBorderOnIcon.hashCode()
        return result
    }
}
