/*
 * Lists the two outcomes an initialization can report: SUCCESSFUL or FAILED.
 */
package com.brarilia.renrero

enum class InitStatus {
    SUCCESSFUL,
    FAILED
}
