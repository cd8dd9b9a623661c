/*
 * Names the intro variant; FIRST comes before SECOND in declaration order.
 */
package com.alrelin.veepnnew.domain.global.models

enum class IntroType {
    FIRST,
    SECOND,
}
