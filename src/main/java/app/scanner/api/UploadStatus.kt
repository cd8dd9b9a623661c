package app.scanner.api

/** Where the upload of the virus definitions stands. */
enum class UploadStatus {
    INIT,
    UPLOADING,
    UPLOAD_SUCCESS,
    UPLOAD_FAILURE,
}
