@file:JvmName("SelectionStates")

package app.selection

import f1.w_2

// Holds no set unless one is provided.
val selection = w_2.f<Set<Any>?> { null }
