/*
 * Exposes the result of createHolder(Initializer) as the top-level value sharedState.
 */
package app.state

import app.locals.createHolder

val sharedState = createHolder(Initializer)
