package app.update.net

import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * Source that just passes the data of its delegate through.
 */
internal class PassThroughSource(delegate: Source) : ForwardingSource(delegate) {
    /**
     * Adds nothing of its own: returns the delegate's byte count, or -1 once exhausted.
     */
    override fun read(sink: Buffer, byteCount: Long): Long {
        return super.read(sink, byteCount)
    }
}
