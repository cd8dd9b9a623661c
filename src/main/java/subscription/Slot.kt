package subscription

import subscription.model.SubscriptionSlotType

/**
 * The device slots of one subscription: whether this device holds one, and how many of the
 * total are taken.
 */
data class Slot(
    val isAvailable: Boolean,
    val used: Int,
    val total: Int,
)

fun SubscriptionSlotType.toDomain(): Slot = Slot(isAvailable = acquiredByDevice, used = acquired, total = total)
