/*
 * Holds a shared concurrent queue and one actor with a single-slot channel; each signal it
 * receives makes it loop until the queue is empty.
 */
package app.vpn2

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import java.util.concurrent.ConcurrentLinkedQueue

object QueueDrainer {

    private val queue = ConcurrentLinkedQueue<Any>()

    private var scope: SendChannel<Unit> = GlobalScope.actor(capacity = 1) { drainQueue(this) }

    /**
     * Calling this still initializes the object, which creates the actor.
     */
    fun start() {
    }

    private suspend fun drainQueue(channel: ActorScope<Unit>) {

        for (req in channel) {

            // Spins for as long as anything is left in the queue
            while (queue.isNotEmpty()) {
            }
        }
    }
}
