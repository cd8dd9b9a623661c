package com.brarilia.renrero.solteZo

/**
 * Possible values.
 * @param id represents the [Int] value to be matched with in [valueOf]
 */
enum class DetectionStatus(val id: Int) {
    /**
     * Detection not available.
     */
    NOT_FOUND(-1),

    /**
     * Unknown status.
     */
    UNKNOWN(0),

    /**
     * Clean status.
     */
    CLEAN(1),

    /**
     * Non family-specific malware.
     */
    MALWARE(2),

    /**
     * Spyware apps.
     */
    ADSPY(3),

    /**
     * Advertisement apps.
     */
    ADWARE(4),

    /**
     * Android application.
     */
    APPL(5),

    /**
     * Batch scripts.
     */
    BAT(6),

    BDC(7),

    BDS(8),

    /**
     * MBR/Boot virus.
     */
    BOO(9),

    DDOS(10),

    /**
     * Dialer.
     */
    DIAL(11),

    DOS(12),

    DR(13),

    /**
     * Emails.
     */
    EML(14),

    EXP(15),

    GAME(16),

    /**
     * Hypertext markup language.
     */
    HTML(17),

    /**
     * Internet Relay Chat script.
     */
    IRC(18),

    JAVA(19),

    /**
     * Developer's humoristic trojans.
     */
    JOKE(20),

    /**
     * JavaScript programming language.
     */
    JS(21),

    /**
     * Toolkit virus.
     */
    KIT(22),

    /**
     * Linux/Unix virus.
     */
    LINUX(23),

    /**
     * MAC operating system.
     */
    OSX(24),

    PERL(25),

    PFS(26),

    PHISH(27),

    /**
     * Hypertext preprocessor language.
     */
    PHP(28),

    /**
     * RootKit family.
     */
    RKIT(29),

    /**
     * A spreader virus.
     */
    SPR(30),

    /**
     * A huge range of malware files bound in a proprietary format of binary web files to be played by Adobe Flash Player.
     */
    SWF(31),

    /**
     * Epocs-related malware.
     */
    SYMBOS(32),

    /**
     * Malicious trojan.
     */
    TR(33),

    /**
     * Unix operating system family.
     */
    UNIX(34),

    /**
     * VBScript embedded virus.
     */
    VBS(35),

    /**
     * Windows 32bit virus.
     */
    W32(36),

    /**
     * Windows 64bit virus.
     */
    W64(37),

    /**
     * Worm family.
     */
    WORM(38),

    /**
     * Windows virus.
     */
    W95(39),

    /**
     * Windows 2000 virus.
     */
    W2000(40),

    /**
     * Not malicious, but suspicious anomalies.
     */
    HEUR(41),

    /**
     * Compressed virus packed file.
     */
    PCK(42),

    ANDROID(43),

    /**
     * Definition for Windows hidden extentions.
     */
    HIDDENEXT(44),

    W2000M(45),

    /**
     * Microsoft office family.
     */
    W97M(46),

    PUA(47),

    /**
     * Cleaned virus.
     */
    CLN(48),

    /**
     * Visual Basic for Applications programming language.
     */
    VBA(49),

    /**
     * Any other detections not listed above, and not falling anywhere in the [UNKNOWN] category.
     */
    DEFAULT(Integer.MAX_VALUE);

    val isNotFound: Boolean
        get() = this == NOT_FOUND

    /**
     * Every id above CLEAN counts as infected, including HEUR and DEFAULT. CLN is excluded even
     * though its id 48 is higher. NOT_FOUND, UNKNOWN and CLEAN are not infected.
     */
    val isInfected: Boolean
        get() = id > CLEAN.id && this != CLN

    val isClean: Boolean
        get() = this == CLEAN


    /**
     * This valueOf takes an Int? and is separate from the enum's generated valueOf(String).
     */
    companion object {
            /**
             * Converts the given value to a [DetectionStatus].
             *
             * @param integer value to convert.
             *
             * @return a valid result.
             */
        fun valueOf(integer: Int?): DetectionStatus {
                /**
                 * NULL identifiers and CLN statuses map to UNKNOWN.
                 */
            if (integer == null || integer == CLN.id) {
                // A null id or CLN's id gives UNKNOWN, so this lookup never returns CLN.
                return UNKNOWN
            }
            /**
             * Values below NOT_FOUND map to UNKNOWN.
             */
            if (integer < NOT_FOUND.id) {
                return UNKNOWN
            }

            // Any id with no entry falls back to DEFAULT. For example, 2 gives MALWARE, 50 gives
            // DEFAULT, -5 gives UNKNOWN and -1 gives NOT_FOUND.
            return values().find { it.id == integer } ?: DEFAULT
        }
    }
}
