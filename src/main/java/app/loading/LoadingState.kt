package app.loading

/** Whether a view-based screen is loading. */
class LoadingState(var isLoading: Boolean = false)
