/*
 * Holds a smaller, read-only subset of the User fields.
 */
package com.user.api

import androidx.annotation.Keep

@Keep
data class UserV2(
    val id:  Long,
    val username:  String,
    val email :  String,
    val status: Int,
    val confirm : Int,
    val shareUrl : String
)
