package app.error

/**
 * One error as the app handles it: the field or type it concerns, its status and code (server or
 * local, see client.ErrorCodes) and a message that screens may fill in later.
 */
data class ApiError(
    var name: String = "",
    var status: Int = 0,
    var code: Int = 0,
    var message: String = ""
)
