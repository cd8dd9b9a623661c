/*
 * Holds a mutable list of GraphRequest objects and sends every storage operation to its own
 * requests ArrayList, alongside batch metadata: an id, timeout, handler, tag and a duplicate-free
 * callback list. Each instance takes the next value of a shared AtomicInteger as its id, so ids
 * start at "1" and increase by one per batch. Both constructors copy their input, so later changes
 * to the source collection leave the batch unchanged. State and request-list queries go to
 * GraphRequest's companion.
 */
package net.norsalio

import android.os.Handler
import java.util.AbstractList
import java.util.concurrent.atomic.AtomicInteger

class RequestBatch : AbstractList<GraphRequest> {
    val id: String = Companion.batchCounter.incrementAndGet().toString()

    interface Callback2 {
        fun onBatchCompleted(batch: RequestBatch?)
    }

    var requests: MutableList<GraphRequest>
        private set
    var timeout = 0
        private set
    var callbackHandler: Handler? = null
    var tag: String? = null
        private set
    var callbacks: MutableList<Callback2> = ArrayList()
        private set

    constructor(vararg requests: GraphRequest) {
        this.requests = ArrayList(requests.asList())
    }

    constructor(requests: Collection<GraphRequest>) {
        this.requests = ArrayList(requests)
    }

    private fun loadRequestList(): List<*> {
        return GraphRequest.Companion.requestsOf(this)
    }

    private fun loadState(): CancelReason {
        return GraphRequest.Companion.stateOf(this)
    }

    fun getRequestList(): List<*> {
        return loadRequestList()
    }

    fun getState(): CancelReason {
        return loadState()
    }

    override fun indexOf(request: GraphRequest): Int {
        // indexOf, lastIndexOf, contains and remove use AbstractList's iteration over get and
        // size, and remove ends in removeAt, so all of them act on the requests list.
        return super.indexOf(request)
    }

    override fun lastIndexOf(request: GraphRequest): Int {
        return super.lastIndexOf(request)
    }

    override fun removeAt(index: Int): GraphRequest {
        return this.requests.removeAt(index)
    }

    override fun remove(request: GraphRequest): Boolean {
        return super.remove(request)
    }

    override fun set(index: Int, element: GraphRequest): GraphRequest {
        return this.requests.set(index, element)
    }

    override fun add(index: Int, element: GraphRequest) {
        this.requests.add(index, element)
    }

    override fun clear() {
        this.requests.clear()
    }

    override fun contains(request: GraphRequest): Boolean {
        return super.contains(request)
    }

    override fun add(element: GraphRequest): Boolean {
        return this.requests.add(element)
    }

    fun addCallback(callback: Callback2) {
        // A callback that is already present, compared by equals, is ignored, so the list never
        // holds duplicates.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback)
        }
    }

    override val size: Int
        get() = this.requests.size

    override fun get(index: Int): GraphRequest {
        return this.requests.get(index)
    }

    companion object {
        private val batchCounter = AtomicInteger()
    }
}
