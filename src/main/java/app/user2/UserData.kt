/*
 * Gson-mapped full user record holding account fields, four Long values, a share link, default
 * settings and a subscription. Equality, hashing and text cover all twelve properties, and
 * toUserV2 copies six of them into a UserV2.
 */
package app.user2

import app.subscription2.UserSubscriptionData
import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName matches its property name except defaultSettings, which is read from the
 * JSON key "default". The five private properties, the four Longs and subscription, are reached
 * from outside only through equals, hashCode and toString.
 */
internal class UserData(
    @SerializedName("id")
    val id: Long,

    @SerializedName("username")
    val username: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("confirm")
    val confirm: Int,

    @SerializedName("registeredAt")
    private val registeredAt: Long,

    @SerializedName("lastLoggedAt")
    private val lastLoggedAt: Long,

    @SerializedName("confirmedEmailAt")
    private val confirmedEmailAt: Long,

    @SerializedName("today")
    private val today: Long,

    @SerializedName("shareUrl")
    val shareUrl: String,

    @SerializedName("default")
    val defaultSettings: AddDisallowedApplicationInteractor,

    @SerializedName("subscription")
    private val subscription: UserSubscriptionData
) {

    /**
     * Checks the primitive and string fields before the nested defaultSettings and subscription
     * objects; the first mismatch returns false at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserData) return false

        if (id != other.id) return false
        if (username != other.username) return false
        if (email != other.email) return false
        if (status != other.status) return false
        if (confirm != other.confirm) return false
        if (registeredAt != other.registeredAt) return false
        if (lastLoggedAt != other.lastLoggedAt) return false
        if (confirmedEmailAt != other.confirmedEmailAt) return false
        if (today != other.today) return false
        if (shareUrl != other.shareUrl) return false
        if (defaultSettings != other.defaultSettings) return false
        if (subscription != other.subscription) return false

        return true
    }

    /**
     * Folds all twelve fields in the same order as equals with the 31 multiplier, so equal records
     * hash equally; Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + confirm.hashCode()
        result = 31 * result + registeredAt.hashCode()
        result = 31 * result + lastLoggedAt.hashCode()
        result = 31 * result + confirmedEmailAt.hashCode()
        result = 31 * result + today.hashCode()
        result = 31 * result + shareUrl.hashCode()
        result = 31 * result + defaultSettings.hashCode()
        result = 31 * result + subscription.hashCode()
        return result
    }

    /**
     * Labels defaultSettings as default, matching its JSON key, and prints the private fields as
     * well.
     */
    override fun toString(): String {
        return "UserData(id=$id, username=$username, email=$email, status=$status, confirm=$confirm, registeredAt=$registeredAt, lastLoggedAt=$lastLoggedAt, confirmedEmailAt=$confirmedEmailAt, today=$today, shareUrl=$shareUrl, default=$defaultSettings, subscription=$subscription)"
    }
}
