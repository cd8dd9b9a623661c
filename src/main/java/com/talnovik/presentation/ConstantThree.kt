/*
 * A parameterless function object with a single instance, always returning the integer 3.
 */
package com.talnovik.presentation

internal data object ConstantThree : Function0<Int> {
    override fun invoke(): Int {
        return 3
    }
}
