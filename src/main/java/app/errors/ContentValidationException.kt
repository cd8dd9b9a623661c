package app.errors

/** A downloaded update file whose checksum, size or signature does not match its info entry. */
class ContentValidationException(message: String) : Exception(message)
