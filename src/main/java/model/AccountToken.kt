package model

/** A one-time token that opens the account's web pages signed in. */
data class AccountToken(val token: String?)
