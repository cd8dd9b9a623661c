package app.logcat.service

/** The logcat priorities that the system log's screen filters by. */
enum class LogLevel { ASSERT, VERBOSE, DEBUG, INFO, WARN, ERROR }
