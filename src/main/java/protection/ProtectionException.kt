package protection

import com.brarilia.renrero.solteZo.SolteZoErrorCodes

/**
 * Exception carrying a protection cloud error code.
 */
internal class ProtectionException(
    val code: SolteZoErrorCodes,
    message: String?
) : Exception(message)
