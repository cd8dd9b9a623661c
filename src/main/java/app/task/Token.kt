/*
 * Wraps one token string in a holder that cannot be reassigned.
 */
package app.task

class Token(val token: String)
