package app.servers

/** A server type and the string resource of its name. */
data class FlowKeyPair(val type: Int, val name: Int)
