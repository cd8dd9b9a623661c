/*
 * Turns a logcat stream into LogEntry values one at a time. Lines are read only when hasNext or
 * next asks, and at most one parsed entry is held ahead.
 */
package app.logcat.parser

import java.io.Closeable
import java.io.InputStream

/**
 * Reads logcat's long format ("-v long"): a header line "[ date time pid: tid L/tag ]", the
 * message's lines, then a blank line.
 */
class LogcatEntryReader(stream: InputStream) : Iterator<LogEntry>, Closeable {
    private val reader = stream.bufferedReader()
    private var next: LogEntry? = null

    override fun hasNext(): Boolean {
        if (next == null) next = read()
        return next != null
    }

    override fun next(): LogEntry {
        if (!hasNext()) throw NoSuchElementException()
        return next!!.also { next = null }
    }

    private fun read(): LogEntry? {
        while (true) {
            // Lines before a matching header are skipped, and the end of the stream returns null,
            // which ends the iteration. A message runs until a blank line or the end, with its
            // lines joined by newlines.
            val header = HEADER.matchEntire(reader.readLine() ?: return null) ?: continue
            val message = StringBuilder()
            while (true) {
                val line = reader.readLine()
                if (line.isNullOrEmpty()) break
                if (message.isNotEmpty()) message.append('\n')
                message.append(line)
            }
            val (pid, level, tag) = header.destructured
            return LogEntry(pid, level, tag.trim(), message.toString())
        }
    }

    override fun close() = reader.close()

    private companion object {
        // The groups are the pid, the level letter and the tag up to the closing bracket; the
        // date, time and tid are matched but dropped.
        val HEADER = Regex("""\[ \S+ \S+\s+(\d+):\s*\d+ ([VDIWEFA])/(.*) ]""")
    }
}
