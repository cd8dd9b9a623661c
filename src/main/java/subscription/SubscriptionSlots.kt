/*
 * Groups one Slot for each of the same four features as SubscriptionFeatures into a value with
 * structural equality; comparison and hashing defer to Slot's own equals and hashCode, field by
 * field in declaration order.
 */
package subscription

class SubscriptionSlots(
    val account: Slot,
    val antivirus: Slot,
    val quaneTro: Slot,
    val chatAi: Slot,
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SubscriptionSlots) return false

        if (account != other.account) return false
        if (antivirus != other.antivirus) return false
        if (quaneTro != other.quaneTro) return false
        if (chatAi != other.chatAi) return false
        return true
    }

    override fun hashCode(): Int {
        // Order matters here: swapping the antivirus and chatAi slots gives unequal instances and
        // usually a different hash.
        var resultHashCode = account.hashCode()
        resultHashCode = 31 * resultHashCode + antivirus.hashCode()
        resultHashCode = 31 * resultHashCode + quaneTro.hashCode()
        resultHashCode = 31 * resultHashCode + chatAi.hashCode()
        return resultHashCode
    }

    override fun toString(): String {
        return "SubscriptionSlots(account=" +
            "$account, " +
            "antivirus=$antivirus, " +
            "quaneTro=$quaneTro, " +
            "chatAi=$chatAi" +
            ")"
    }


}
