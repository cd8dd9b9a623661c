package app.servers

/**
 * Base class of the server configurations.
 */
sealed class SealedConfig
