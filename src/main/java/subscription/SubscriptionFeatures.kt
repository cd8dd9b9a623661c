/*
 * Groups the SubscriptionV3 records of four features into one value with structural equality. Two
 * instances are equal only when every field matches by SubscriptionV3.equals, and hashCode
 * combines the four field hashes by multiplying by 31 at each step, so equal instances hash alike.
 */
package subscription

class SubscriptionFeatures(
    val account: SubscriptionV3,
    val antivirus: SubscriptionV3,
    val quaneTro: SubscriptionV3,
    val chatAi: SubscriptionV3,
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SubscriptionFeatures) return false

        if (account != other.account) return false
        if (antivirus != other.antivirus) return false
        if (quaneTro != other.quaneTro) return false
        if (chatAi != other.chatAi) return false
        return true
    }

    override fun hashCode(): Int {
        var resultHashCode = account.hashCode()
        resultHashCode = 31 * resultHashCode + antivirus.hashCode()
        resultHashCode = 31 * resultHashCode + quaneTro.hashCode()
        resultHashCode = 31 * resultHashCode + chatAi.hashCode()
        return resultHashCode
    }

    override fun toString(): String {
        return "SubscriptionFeatures(account=" +
            "$account, " +
            "antivirus=$antivirus, " +
            "quaneTro=$quaneTro, " +
            "chatAi=$chatAi" +
            ")"
    }


}
