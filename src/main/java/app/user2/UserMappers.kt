/*
 * Converts both Gson user models to the API UserV2, and turns a defaults record into
 * DefaultSettings by converting its location to a location item.
 */
package app.user2

import app.location2.toLocationItem
import com.user.api.UserV2

internal fun UserV2Data.toUserV2(): UserV2 = UserV2(
    id = id,
    username = username,
    email = email,
    status = status,
    confirm = confirm,
    shareUrl = shareUrl
)

/** The same six fields from the full user record. */
internal fun UserData.toUserV2(): UserV2 = UserV2(id, username, email, status, confirm, shareUrl)

fun AddDisallowedApplicationInteractor.toDefaultSettings() = DefaultSettings(
    protocol = protocol,
    location = location.toLocationItem()
)
