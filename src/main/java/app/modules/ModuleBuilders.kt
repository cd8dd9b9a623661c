/*
 * Builds an a_2 with the default-module flag, runs the declaration block on it, and returns it.
 */
package app.modules

import y60.a_2

fun buildModule(isDefaultModule: Boolean = false, moduleDeclaration: a_2.() -> Unit) =
    a_2(isDefaultModule).also(moduleDeclaration)
