package auth.validation

/** The statuses and field names of the errors that AuthInputValidator reports, as screens read them. */
object ValidationCodes {
    val emptyEmail get() = AuthInputValidator.errorEmailEmpty
    val emptyPassword get() = AuthInputValidator.errorPasswordEmpty
    val invalidEmail get() = AuthInputValidator.errorEmailInvalid
    val invalidPassword get() = AuthInputValidator.errorPasswordTooLong
    val weakPassword get() = AuthInputValidator.errorPasswordTooShort
    val emailField get() = AuthInputValidator.emailType
    val passwordField get() = AuthInputValidator.passwordType
}
