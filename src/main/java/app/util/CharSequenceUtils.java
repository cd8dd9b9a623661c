/*
 * Checks whether a whole TextContent is blank by testing its range from 0 to its length.
 */
package app.util;

import text.TextContent;

public abstract class CharSequenceUtils {
    public static final boolean isBlank(TextContent content) {
        return content.isBlankRange(0, content.length());
    }
}
