package core

/**
 * Replacement for the support-chat SDK's messaging client (its core is not in the tree; written
 * from the conversation screen's calls): an instance stands for one messaging channel and is
 * made by `util.create`.
 */
interface MessagingClient {
    companion object
}
