/*
 * Collects ints in a growable array and sorts them in place as consecutive triples with a
 * recursive quicksort. Triples are ordered by their first value, with ties broken by the second.
 * push stores each entry as a triple, while get and pop read single values back. sort requires the
 * filled size to be a multiple of 3.
 */
package app.sort

import app.runtime.fail

/**
 * A utility to sort triples of integers.
 */
internal class IntTripleSorter(count: Int) {
    private var data = IntArray(count)
    var size: Int = 0
        private set

    fun isNotEmpty(): Boolean = size != 0

    operator fun get(index: Int): Int = data[index]

    private fun isLess(i: Int, j: Int): Boolean {
        val data = data
        // Uses <= on the second value, so equal triples count as less; for example, (2,5,x) is
        // less than (2,7,y).
        return data[i] < data[j] ||
            data[i] == data[j] && data[i + 1] <= data[j + 1]
    }

    private fun IntArray.swapTriple(i: Int, j: Int) {
        swap(i, j)
        swap(i + 1, j + 1)
        swap(i + 2, j + 2)
    }

    // Lomuto partition scheme
    private fun partition(low: Int, high: Int, stride: Int): Int {
        // Indices step by stride and point at triple starts; the triple at high is the pivot, and
        // smaller-or-equal triples are gathered before i + stride.
        var i = low - stride

        var j = low
        while (j < high) {
            if (isLess(j, high)) {
                i += stride
                data.swapTriple(i, j)
            }
            j += stride
        }
        val pivotIndex = i + stride
        data.swapTriple(pivotIndex, high)
        return pivotIndex
    }

    private fun quickSort(low: Int, high: Int, stride: Int) {
        if (low < high) {
            val p = partition(low, high, stride)
            quickSort(low, p - stride, stride)
            quickSort(p + stride, high, stride)
        }
    }

    private fun grow(data: IntArray): IntArray {
        this.data = data.copyOf(data.size * 2)
        return this.data
    }

    fun pop(): Int {
        size--
        return data[size]
    }

    fun push(a: Int, b: Int, offset: Int) {
        var size = size
        var array = data
        val ts = size + 3
        // Doubles the capacity whenever the next triple would reach the end of the array.
        if (ts >= array.size) {
            array = grow(array)
        }
        array[size++] = a + offset
        array[size++] = b + offset
        array[size++] = offset
        this.size = ts
    }

    fun pushQuad(offset: Int, a: Int, b: Int, c: Int) {
        var size = size
        var array = data
        val ts = size + 4
        if (ts >= array.size) {
            array = grow(array)
        }
        array[size++] = offset
        array[size++] = a
        array[size++] = b
        array[size++] = c
        this.size = ts
    }

    fun sort() {
        val size = size
        if (size % 3 != 0) {
            fail("Array size not a multiple of 3")
        }
        // high is the start of the last triple; for example, size 9 gives quickSort(0, 6, 3), and
        // a single triple needs no sorting.
        if (size > 3) quickSort(0, size - 3, 3)
    }
}
