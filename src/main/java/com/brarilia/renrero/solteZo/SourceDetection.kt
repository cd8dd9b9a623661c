package com.brarilia.renrero.solteZo

/**
 * Origin from where detections were generated.
 */
enum class SourceDetection {
    /**
     * This is the sourceDetection a SolteZoDetection gets when none is given.
     */
    UNKNOWN,

    /**
     * The detection is from the cloud.
     */
    CLOUD,

    /**
     * The detection is from the cache.
     */
    CACHE,

    /**
     * The detection is located in the APKC certificate.
     */
    AVKCCERT,

    /**
     * The detection is limited to system packages.
     */
    SYSTEM
}
