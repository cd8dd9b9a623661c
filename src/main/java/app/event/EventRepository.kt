package app.event

/** The events' store over the event API (`EventRepositoryImpl`); no caller asks it for anything yet. */
interface EventRepository
