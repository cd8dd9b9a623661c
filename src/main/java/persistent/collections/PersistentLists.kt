package persistent.collections

import vectors.AppListHolder

/**
 * Returns an empty persistent list.
 */
fun <E> persistentListOf(): PersistentCollection<E> = AppListHolder.empty()

/**
 * Returns a persistent list containing the given elements.
 */
fun <E> persistentListOf(vararg elements: E): PersistentCollection<E> =
    persistentListOf<E>().addAll(elements.asList())

// Collections are added at once, other iterables through a builder
fun <E> PersistentCollection<E>.addAllTo(elements: Iterable<E>): PersistentCollection<E> = if (elements is Collection<E>) {
    // Collections are added in a single call.
    this.addAll(elements)
} else {
    // Other iterables are fed through a builder, then frozen.
    this.builder().apply { addAll(elements) }.build()
}

// Returns this if already persistent, builds it if it is a builder, else copies it
fun <E> Iterable<E>.toPersistentCollection(): PersistentCollection<E> {
    return (this as? PersistentCollection<E>)
        ?: ((this as? PersistentCollection.Builder<E>)?.build()
            ?: (persistentListOf<E>().addAllTo(this)))
}

fun <E> Iterable<E>.toPersistentList(): PersistentList<E> {
    // Existing persistent lists are returned as they are, without copying.
    return (this as? PersistentList<E>)
        ?: toPersistentCollection()
}
