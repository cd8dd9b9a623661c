/*
 * Holds a user account record with its defaults, its subscription and an optional phone number.
 * @Keep stops shrinking from removing or renaming it. Only subscription can be reassigned.
 */
package com.user.api

import androidx.annotation.Keep
import model.Subscription
import settings.UserDefaults

@Keep
data class User(
    val id:  Long,
    val username:  String,
    val email :  String,
    val status: Int,
    val confirm : Int,
    val registeredAt :  Long,
    val lastLoggedAt :  Long,
    val confirmedEmailAt : Long,

    val today : Long,

    val shareUrl : String,

    val default : UserDefaults,

    var subscription : Subscription,

    val phoneNumber: String? = null,
)
