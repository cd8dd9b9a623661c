/*
 * Subclasses compare by runtime class alone: two instances of the same class are equal, and no
 * fields are compared.
 */
package com.talmenex.domain.interactor

import com.domain.usecase.UseCase

abstract class BaseResponse: UseCase() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UseCase.Response
        return true
    }

}
