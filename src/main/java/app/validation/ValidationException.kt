package app.validation

/** A downloaded update file that fails its integrity check. */
class ValidationException(message: String) : Exception(message)
