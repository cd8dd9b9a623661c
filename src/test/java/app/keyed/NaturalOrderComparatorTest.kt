/*
 * Checks that NaturalOrderComparator orders digit runs by numeric value, so file9 comes before
 * file10, and compares letters ignoring case.
 */
package app.keyed

import org.junit.Assert.assertEquals
import org.junit.Test

class NaturalOrderComparatorTest {
    @Test
    fun sortsDigitRunsByValueAndTextIgnoringCase() {
        val sorted = listOf("file10", "File9", "file1", "a  b", "a b2").sortedWith(NaturalOrderComparator)
        assertEquals(listOf("a  b", "a b2", "file1", "File9", "file10"), sorted)
    }
}
