package app.logcat.buffer

/**
 * Holds at most [maxEntries] entries and about [maxSize] characters of them; once full, an added
 * entry drops the oldest.
 */
class LogRingBuffer<T>(private val maxSize: Int, private val maxEntries: Int) : Iterable<T> {
    private val entries = ArrayDeque<T>()
    private var size = 0

    val isFull: Boolean
        get() = entries.size >= maxEntries || size >= maxSize

    fun hasEntries(): Boolean = entries.isNotEmpty()

    fun add(entry: T) {
        if (isFull) size -= entries.removeFirst().toString().length
        entries.addLast(entry)
        size += entry.toString().length
    }

    fun addAll(other: Iterable<T>) = other.forEach { add(it) }

    fun clear() {
        entries.clear()
        size = 0
    }

    override fun iterator(): Iterator<T> = entries.iterator()
}
