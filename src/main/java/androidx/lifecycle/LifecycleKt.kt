package androidx.lifecycle

/**
 * [LifecycleCoroutineScope] of this [LifecycleOwner]
 */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = lifecycle.coroutineScope
