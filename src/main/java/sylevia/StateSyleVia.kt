/*
 * Immutable screen state: every StorageKey, the chosen subset, and a loading flag. It defaults to
 * empty lists and not loading.
 */
package sylevia

import app.storage2.StorageKey
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

data class StateSyleVia(
    val all: PersistentList<StorageKey> = emptyList<StorageKey>().toPersistentList(),
    val selected: PersistentList<StorageKey> = emptyList<StorageKey>().toPersistentList(),
    val isLoading: Boolean = false,
)
