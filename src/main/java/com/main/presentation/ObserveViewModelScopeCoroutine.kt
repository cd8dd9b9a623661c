/*
 * Starts nineteen child coroutines in the receiver scope, one for each fragment observer. Because
 * launch returns immediately, the observers run concurrently, and a collect that never ends in one
 * does not hold back the others.
 */
package com.main.presentation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Call this from a scope bound to the fragment's lifetime. Every child keeps a reference to the
 * fragment until it is cancelled, and cancelling that scope stops all nineteen children together.
 */
internal inline fun CoroutineScope.observeViewModelScopeCoroutine(fragment: MainFragment) {
    launch { fragment.observeFirstChildCoroutine() }
    launch { fragment.visibilityFlowObserver() }
    launch { fragment.actionFlowObserver() }
    launch { fragment.resetFlowObserver() }
    launch { fragment.refreshStateFlowObserver() }
    launch { fragment.clearFlowObserver() }
    launch { fragment.itemFlowObserver() }
    launch { collectEighthFlowCoroutine(fragment) }
    launch { collectPresenceFlowCoroutine(fragment) }
    launch { fragment.observeSecondChildCoroutine() }
    launch { fragment.observeThirdChildCoroutine() }
    launch { fragment.observeFourthChildCoroutine() }
    launch { fragment.observeFifthChildCoroutine() }
    launch { fragment.observeSixthChildCoroutine() }
    launch { fragment.observeSeventhChildCoroutine() }
    launch { fragment.observeNinthChildCoroutine() }
    launch { fragment.refreshFlowObserver() }
    launch { fragment.reloadFlowObserver() }
    launch { fragment.signInNavigationObserver() }
}
