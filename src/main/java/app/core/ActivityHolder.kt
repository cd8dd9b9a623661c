package app.core

import kotlin.reflect.KClass

/** The main activity's class, which the application hands to the modules that open it. */
typealias ActivityHolder = KClass<*>
