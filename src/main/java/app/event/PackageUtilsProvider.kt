package app.event

/** The event API, the REST interface of the "event" dispatcher; no call of it is in the tree. */
interface PackageUtilsProvider
