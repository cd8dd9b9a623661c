package app.networklog

/** How much of each request the network log shows. */
enum class LogLevel { NONE, BASIC, HEADERS, BODY }
