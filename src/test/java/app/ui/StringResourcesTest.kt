/*
 * Scans every strings*.xml file in src/main/res/values and fails on any text that only spells out
 * its own resource name. Strings are taken with their own names, and plurals items with their
 * parent's name. A name is checked when it has more than one word and either ends in a role word
 * or starts with "general". It is reported when its text, with format arguments removed, reduces
 * to the same letters as the joined words.
 */
package app.ui

import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.w3c.dom.Element

class StringResourcesTest {

    // Words that name a text's role on its screen ("vpnTitle", "purchaseFailed_description",
    // "general_tryAgain"): a value that only spells such a name out is a placeholder, not a text.
    private val roles = setOf("title", "message", "text", "description", "content", "button", "label",
        "badge", "hint", "footer", "highlight", "action", "positive", "negative", "arg", "alt", "name",
        "price", "confirm")

    /**
     * Splits camelCase and snake_case alike: "purchaseFailed_description" becomes purchase,
     * failed, description.
     */
    private fun words(name: String) =
        name.replace(Regex("([a-z])([A-Z])"), "$1 $2").lowercase().split('_', ' ').filter { it.isNotEmpty() }

    /**
     * Drops %s, %d and positional forms such as %1$s, then keeps lowercase letters and digits;
     * "Vpn Title" becomes "vpntitle".
     */
    private fun letters(text: String) = text.replace(Regex("%(\\d+\\$)?[sd]"), "").lowercase().filter { it.isLetterOrDigit() }

    @Test
    fun noStringIsItsOwnNameSpelledOut() {
        val placeholders = File("src/main/res/values").listFiles { f -> f.name.startsWith("strings") }!!.flatMap { file ->
            val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).documentElement
            val strings = root.getElementsByTagName("string")
            val items = root.getElementsByTagName("item")
            // Each quantity item of a plural is checked against the plural's name, since items
            // carry no name of their own.
            val texts = (0 until strings.length).map { strings.item(it) as Element }.map { it.getAttribute("name") to it.textContent } +
                (0 until items.length).map { items.item(it) as Element }.filter { (it.parentNode as Element).tagName == "plurals" }
                    .map { (it.parentNode as Element).getAttribute("name") to it.textContent }
            texts.filter { (name, text) ->
                val nameWords = words(name)
                nameWords.size > 1 && (nameWords.last() in roles || nameWords.first() == "general") &&
                    letters(text) == nameWords.joinToString("")
            }.map { "${file.name}: ${it.first}" }
        }
        // Comparing with an empty list makes a failure print every offending "file: name" pair.
        assertEquals(emptyList<String>(), placeholders)
    }
}
