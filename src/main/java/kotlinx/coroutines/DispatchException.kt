/*
 * Wraps the exception a coroutine dispatcher threw as its cause, and names the dispatcher and the
 * context in the message.
 */
package kotlinx.coroutines

import k50.j0_2
import kotlin.coroutines.CoroutineContext

class DispatchException(
    override val cause: Throwable,
    dispatcher: j0_2,
    context: CoroutineContext
) : Exception("Coroutine dispatcher $dispatcher threw an exception, context = $context", cause)
