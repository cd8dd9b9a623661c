package app.result2

/** The value of a request that only reports that it finished. */
class Completed
