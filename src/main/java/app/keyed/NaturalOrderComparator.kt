/*
 * Sorts strings in natural order by turning each string into a list of digit and non-digit tokens
 * and comparing those lists token by token. The text is lowercased and each whitespace character
 * becomes a space before tokenizing. A string whose tokens are a prefix of the other's sorts
 * first.
 */
package app.keyed

import java.util.Locale

/** Orders strings by comparing runs of digits numerically and all other runs as lowercase text. */
object NaturalOrderComparator: Comparator<String> {

    private class SortKey(originalString: String) {

        val tokens = mutableListOf<Token>()

        init {
            for (matchResult in TOKEN_PATTERN.findAll(
                originalString
                    .split(WHITESPACE)
                    .joinToString(" ")
                    .lowercase(Locale.ENGLISH)
            )) {
                // A digit run too large for Int, such as "99999999999", fails to parse and becomes
                // a text token.
                try {
                    tokens.add(Token(null, Integer.parseInt(matchResult.value)))
                } catch (e: NumberFormatException) {
                    tokens.add(Token(matchResult.value, null))
                }
            }
        }

        // Exactly one of text or number is set; numbers sort before text.
        class Token(private val text: String?, private val number: Int?): Comparable<Token> {

            fun compareToken(other: Token): Int {
                return if (text == null) {
                    // A number before a text token gives -1, so "2" sorts before "a".
                    if (other.text != null || number!! < other.number!!) {
                        -1
                    } else if (number > other.number) {
                        1
                    } else {
                        0
                    }
                } else if (other.text != null) {
                    if (text > other.text) {
                        1
                    } else if (text < other.text) {
                        -1
                    } else {
                        0
                    }
                } else {
                    // This is text and other is a number, the mirror of the -1 case above.
                    1
                }
            }

            override fun compareTo(other: Token): Int {
                return compareToken(other)
            }
        }

        companion object {
            private val TOKEN_PATTERN = """\d+|\D+""".toRegex()
            private val WHITESPACE = """\s""".toRegex()
        }

    }

    fun compareNatural(a: String, b: String): Int {
        // Identical strings skip tokenizing; different strings can still give 0, such as "A" and
        // "a", or "file07" and "file7".
        return if (a == b) {
            0
        } else {
            val sa = SortKey(a)
            val sb = SortKey(b)
            var i = 0
            while (i < sb.tokens.size) {
                // If a runs out first it is a prefix: "file" against "file2" stops at i = 1 and
                // returns -1.
                if (i == sa.tokens.size) {
                    return -1
                }
                val ta: SortKey.Token = sa.tokens.get(i)
                val tb: SortKey.Token = sb.tokens.get(i)
                val diff: Int = ta.compareToken(tb)
                if (diff != 0) {
                    return diff
                }
                i = i + 1
            }
            // All of b's tokens matched, so a longer a sorts after b.
            return if (sa.tokens.size > sb.tokens.size) 1 else 0
        }
    }

    override fun compare(a: String, b: String): Int {
        return compareNatural(a, b)
    }
}
