package com.ralvidor.connect

internal class NonBlankCheck {
    suspend operator fun invoke(input: String): Boolean = input.isNotBlank()
}
