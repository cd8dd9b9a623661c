package app.event.handler

/** Gives the headers that a REST dispatcher adds to each request. */
fun interface ResultHandler {
    suspend fun handle(): Map<String, String>
}
