/*
 * Supplies an a_2 built by b_2.b with the tag MainScreen.
 */
package com.main.presentation

import hz.a_2
import hz.b_2

private object MainScreenLoggerProvider : () -> a_2 {
    override fun invoke(): a_2 {
        return b_2.b("MainScreen")
    }
}
