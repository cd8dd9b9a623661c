/*
 * Wraps a sequence and lazily maps each element through the transformer, one element per next()
 * call. Each iterator() call starts a fresh pass over the source.
 */
package app.sequences

class TransformedSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R
) : Sequence<R> {

    override fun iterator(): Iterator<R> = object : Iterator<R> {

        private val iterator = sequence.iterator()

        override fun hasNext() = iterator.hasNext()

        override fun next() = transformer(iterator.next())
    }

    /**
     * Gives FlatMapSequence the raw source and the transformer, not this wrapper, together with
     * the mapping to sequences.
     */
    fun <E> flatMap(iterator: (R) -> Sequence<E>): Sequence<E> =
        FlatMapSequence(sequence, transformer, iterator)
}
