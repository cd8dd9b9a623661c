/*
 * Builds two fixed sample strings once, at class load: a line made by n_2.L from "H" and 10, and a
 * block made of that line twice, joined by a newline.
 */
package app.util;

import kotlin.text.n_2;

public abstract class Separators {
    private static final String sampleLine = n_2.L("H", 10);
    private static final String sampleBlock = sampleLine + "\n" + sampleLine;

    public static final String getSampleLine() {
        return sampleLine;
    }

    public static final String getSampleBlock() {
        return sampleBlock;
    }
}
