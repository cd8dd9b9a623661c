/*
 * Checks sign-in and sign-up form input and returns the problems as a list of ApiError values,
 * each tagged with a field type and a numeric status. All three public methods check email the
 * same way. Login only requires a non-blank password, while sign-up also enforces length bounds.
 * An empty list means the input passed.
 */
package auth.validation

import app.error.ApiError

/**
 * Class that handles the validation of input data
 */
class AuthInputValidator {

    /**
     * Accepts a string with at least one @, no double dot and at most one @: "a@b@c" splits into
     * three parts and fails.
     */
    private fun String.isValidEmail(): Boolean {
        return contains("@") &&
                !contains("..") &&
                split("@").count() < 3
    }

    /**
     * Whitespace-only input counts as empty because the string is trimmed first.
     */
    private fun String.isEmpty() = trim() == ""

    private fun String.hasMinLength(minLength: Int) = trim().length >= minLength


    private fun validateEmail(
            email: String
    ) = when {
        email.isEmpty() -> ApiError(EMAIL_TYPE, status = ERROR_EMAIL_EMPTY)
        !email.isValidEmail() -> ApiError(EMAIL_TYPE, status = ERROR_EMAIL_INVALID)
        else -> null
    }

    private fun validatePasswordPresence(
            password: String
    ) = when {
        password.isEmpty() -> ApiError(PASSWORD_TYPE, status = ERROR_PASSWORD_EMPTY)
        else -> null
    }

    /**
     * Lengths are measured after trimming: 7 characters gives too short, 8 to 49 pass, and 50 or
     * more gives too long.
     */
    private fun validatePasswordStrength(
            password: String
    ) = when {
        password.isEmpty() -> ApiError(PASSWORD_TYPE, status = ERROR_PASSWORD_EMPTY)
        !password.hasMinLength(PASSWORD_MIN_LENGTH) -> ApiError(PASSWORD_TYPE, status = ERROR_PASSWORD_TOO_SHORT)
        password.hasMinLength(PASSWORD_MAX_LENGTH) -> ApiError(PASSWORD_TYPE, status = ERROR_PASSWORD_TOO_LONG)
        else -> null
    }


    fun emailErrors(
            email: String
    ): MutableList<ApiError> {
        val errors = mutableListOf<ApiError>()

        validateEmail(email)?.let { errors.add(it) }

        return errors
    }

    fun loginErrors(
            email: String,
            password: String
    ): MutableList<ApiError> {
        val errors = mutableListOf<ApiError>()

        validateEmail(email)?.let { errors.add(it) }
        validatePasswordPresence(password)?.let { errors.add(it) }

        return errors
    }

    fun signUpErrors(
            email: String,
            password: String
    ): MutableList<ApiError> {
        val errors = mutableListOf<ApiError>()

        validateEmail(email)?.let { errors.add(it) }
        // An empty-password error goes to the front, so with email and password both blank the
        // list is [password empty, email empty]; other password errors follow the email error.
        validatePasswordStrength(password)?.let {
            when (it.status) {
                ERROR_PASSWORD_EMPTY -> errors.add(0, it)
                else -> errors.add(it)
            }
        }

        return errors
    }

    companion object {
        /**
         * Public read-only views of the private codes, so callers can compare against statuses
         * without the constants themselves being exposed.
         */
        val errorEmailEmpty get() = ERROR_EMAIL_EMPTY
        val errorEmailInvalid get() = ERROR_EMAIL_INVALID

        val errorPasswordEmpty get() = ERROR_PASSWORD_EMPTY
        val errorPasswordTooShort get() = ERROR_PASSWORD_TOO_SHORT
        val errorPasswordTooLong get() = ERROR_PASSWORD_TOO_LONG

        val emailType get() = EMAIL_TYPE
        val passwordType get() = PASSWORD_TYPE
        /** The type of the sign-in's answer that asks for a second factor; its message is the sign-in's token. */
        val twoFactorType get() = TWO_FA_TYPE

        private const val EMAIL_TYPE = "email"
        private const val PASSWORD_TYPE = "password"
        private const val PHONE_TYPE = "phone"
        private const val OTP_TYPE = "otp"
        private const val COUNTRY_CODE = "+86"
        private const val TWO_FA_TYPE = "2wa"

        private const val ERROR_EMAIL_EMPTY = 1
        private const val ERROR_PASSWORD_EMPTY = 2
        private const val ERROR_EMAIL_INVALID = 3
        private const val ERROR_PASSWORD_TOO_SHORT = 4
        private const val ERROR_PASSWORD_TOO_LONG = 9
        private const val ERROR_PHONE_EMPTY = 5
        private const val ERROR_PHONE_INVALID = 6
        private const val ERROR_OTP_INVALID = 7
        private const val ERROR_OTP_EMPTY = 8

        private const val PASSWORD_MIN_LENGTH = 8
        private const val PASSWORD_MAX_LENGTH = 50
        private const val OTP_LENGTH = 10
        private const val PIN_LENGTH = 4
        private const val PHONE_LENGTH = 10
    }
}
