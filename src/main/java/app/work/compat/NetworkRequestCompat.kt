package app.work.compat

import android.net.NetworkRequest
import app.work.WorkLogger

/**
 * NetworkRequestCompat :
 * This is a compat class for [NetworkRequest]
 */
class NetworkRequestCompat(private val wrapped: Any? = null) {
    /**
     * Gets the NetworkRequest object represented by this wrapper object.
     *
     * @return the NetworkRequest object represented by this wrapper object.
     */
    fun getNetworkRequest(): NetworkRequest? = wrapped as NetworkRequest?

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is NetworkRequestCompat) return false
        // Equality depends only on the wrapped object, so two wrappers with no request compare
        // equal.
        if (wrapped != other.wrapped) return false
        return true
    }

    override fun hashCode(): Int {
        // A null wrapped value hashes to 0, which keeps hashCode consistent with equals for empty
        // wrappers.
        return wrapped?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "NetworkRequestCompat(wrapped=$wrapped)"
    }


    companion object {
        private val TAG: String = WorkLogger.tagWithPrefix("NetworkRequestCompat")

        /**
         * Fetch the class tag name.
         *
         * @return the log tag of this class.
         */
        fun getTag() = TAG
    }
}
