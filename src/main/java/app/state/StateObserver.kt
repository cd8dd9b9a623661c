package app.state

import app.modifier.Modifier
import app.semantics.markSemantics
import app.semantics.semantics

/**
 * Ajoute une sémantique au modificateur donné
 */
abstract class StateObserver {
    companion object {
        /**
         * Returns the modifier with a semantics block that calls markSemantics.
         */
        fun observeChanges(modifier: Modifier): Modifier = modifier.semantics { markSemantics() }
    }
}
