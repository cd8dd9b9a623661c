/*
 * Gives every PersistentList a subList that returns a range-checked view over the original list,
 * and keeps nested sub lists pointing straight at that original.
 */
package persistent.collections

import bounds.IndexChecks

/**
 * A read-only list whose sub lists are of this type as well.
 */
public interface PersistentList<out E> : List<E>, Collection<E> {

    override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> =
        PersistentSubList(this, fromIndex, toIndex)

    private class PersistentSubList<out E>(
        private val source: PersistentList<E>,
        private val fromIndex: Int,
        private val toIndex: Int,
    ) : AbstractList<E>(), PersistentList<E> {
        init {
            IndexChecks.checkRangeIndexes(fromIndex, toIndex, source.size)
        }

        override val size: Int get() = toIndex - fromIndex

        override fun get(index: Int): E {
            IndexChecks.checkElementIndex(index, size)
            return source[fromIndex + index]
        }

        override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> {
            IndexChecks.checkRangeIndexes(fromIndex, toIndex, size)
            // Offsets add onto this view's start; e.g. a view over 2..7 asked for 1..3 becomes a
            // view over source 3..5, so nesting stays one wrapper deep.
            return PersistentSubList(source, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }
    }

}
