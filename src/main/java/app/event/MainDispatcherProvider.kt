package app.event

/** Holds the event API's REST dispatcher (`MainDispatcherHolder`), which `EventRepositoryImpl` takes. */
interface MainDispatcherProvider
