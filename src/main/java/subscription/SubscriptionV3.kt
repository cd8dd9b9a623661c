/*
 * Describes one subscription record with ten fields and compares and hashes it by all of them. id
 * stays private and is read through id(), while every other field is a public read-only property.
 * The start and expiry times are Long, and the status, gateway and type codes are plain Ints.
 */
package subscription

class SubscriptionV3(
    private val id: Int,
    val productId: Int,
    val name: String,
    val status: Int,
    val statusAutoRenew: Int,
    val gateway: Int,
    val startTime: Long,
    val expiryTime: Long,
    val lastOrderType: Int,
    val recurringType: Int,
){
    /** The subscription's id, as the app's info reports it. */
    fun id() = id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SubscriptionV3) return false

        // Fields are compared in declaration order and the first difference returns false; name is
        // compared with String.equals, the rest as primitive values.
        if (id != other.id) return false
        if (productId != other.productId) return false
        if (name != other.name) return false
        if (status != other.status) return false
        if (statusAutoRenew != other.statusAutoRenew) return false
        if (gateway != other.gateway) return false
        if (startTime != other.startTime) return false
        if (expiryTime != other.expiryTime) return false
        if (lastOrderType != other.lastOrderType) return false
        if (recurringType != other.recurringType) return false
        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash; Int
        // overflow just wraps, which keeps the result usable as a hash.
        var resultHashCode = id.hashCode()
        resultHashCode = 31 * resultHashCode + productId.hashCode()
        resultHashCode = 31 * resultHashCode + name.hashCode()
        resultHashCode = 31 * resultHashCode + status.hashCode()
        resultHashCode = 31 * resultHashCode + statusAutoRenew.hashCode()
        resultHashCode = 31 * resultHashCode + gateway.hashCode()
        // Long.hashCode folds the high 32 bits into the low 32 by xor, so times that differ only
        // in their upper bits still change the hash.
        resultHashCode = 31 * resultHashCode + startTime.hashCode()
        resultHashCode = 31 * resultHashCode + expiryTime.hashCode()
        resultHashCode = 31 * resultHashCode + lastOrderType.hashCode()
        resultHashCode = 31 * resultHashCode + recurringType.hashCode()
        return resultHashCode
    }

    /**
     * This output includes id.
     */
    override fun toString(): String {
        return "SubscriptionV3(id=" +
            "$id, " +
            "productId=$productId, " +
            "name=$name, " +
            "status=$status, " +
            "statusAutoRenew=$statusAutoRenew, " +
            "gateway=$gateway, " +
            "startTime=$startTime, " +
            "expiryTime=$expiryTime, " +
            "lastOrderType=$lastOrderType, " +
            "recurringType=$recurringType" +
            ")"
    }


}
