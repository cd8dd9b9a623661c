package app.scan

/** What a scanned item is: an installed app's package or a file in storage. */
enum class FileType {
    APK,
    FILE,
}
