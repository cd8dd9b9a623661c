/*
 * Stand-in for the binary resource-XML parser that the antivirus SDK's manifest reader uses (a
 * library that no registry here serves), called members only: it reads the compiled XML of an
 * APK's AndroidManifest.xml (string pool, resource ids of the attribute names, start and end
 * tags with their typed attributes) and hands out its tags as pull-parser events.
 */
package axml

import android.util.TypedValue
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.xmlpull.v1.XmlPullParser

/** Turns a typed attribute value into the text that [ResXmlParser.getAttributeValue] gives. */
abstract class BaseValueCoercer {
    abstract fun coerce(type: Int, data: Int, stringValue: String?, index: Int): String?
}

class ResXmlParser(stream: InputStream) {
    private class Attribute(val nameIndex: Int, val rawIndex: Int, val type: Int, val data: Int)

    private val buffer = ByteBuffer.wrap(stream.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
    private var strings = emptyList<String>()
    private var resourceIds = IntArray(0)
    private var position = 8
    private var coercer: BaseValueCoercer? = null
    private var attributes = emptyList<Attribute>()

    var eventType = XmlPullParser.START_DOCUMENT
        private set
    var name = ""
        private set
    val attributeCount get() = attributes.size

    fun setValueCoercer(coercer: BaseValueCoercer) {
        this.coercer = coercer
    }

    fun next(): Int {
        while (position + 8 <= buffer.limit()) {
            val start = position
            val type = buffer.getShort(start).toInt() and 0xFFFF
            val headerSize = buffer.getShort(start + 2).toInt() and 0xFFFF
            val size = buffer.getInt(start + 4)
            if (size < 8) break
            position = start + size
            when (type) {
                STRING_POOL -> strings = readStrings(start, headerSize)
                RESOURCE_MAP -> resourceIds = IntArray((size - headerSize) / 4) { buffer.getInt(start + headerSize + it * 4) }
                START_TAG -> {
                    val ext = start + headerSize
                    name = string(buffer.getInt(ext + 4))
                    val attributeStart = buffer.getShort(ext + 8).toInt() and 0xFFFF
                    val attributeSize = buffer.getShort(ext + 10).toInt() and 0xFFFF
                    val count = buffer.getShort(ext + 12).toInt() and 0xFFFF
                    attributes = List(count) {
                        val at = ext + attributeStart + it * attributeSize
                        Attribute(buffer.getInt(at + 4), buffer.getInt(at + 8), buffer.get(at + 15).toInt() and 0xFF, buffer.getInt(at + 16))
                    }
                    eventType = XmlPullParser.START_TAG
                    return eventType
                }
                END_TAG -> {
                    name = string(buffer.getInt(start + headerSize + 4))
                    attributes = emptyList()
                    eventType = XmlPullParser.END_TAG
                    return eventType
                }
            }
        }
        eventType = XmlPullParser.END_DOCUMENT
        return eventType
    }

    /** True when attribute [index] has the resource id [id], or, without an id, the name [name]. */
    fun hasAttribute(index: Int, id: Int = 0, name: String): Boolean {
        val nameIndex = attributes[index].nameIndex
        val resourceId = resourceIds.getOrElse(nameIndex) { 0 }
        return if (resourceId != 0) resourceId == id else string(nameIndex) == name
    }

    fun getAttributeValue(index: Int): String {
        val attribute = attributes[index]
        val raw = if (attribute.rawIndex >= 0) string(attribute.rawIndex) else null
        val stringValue = raw ?: if (attribute.type == TypedValue.TYPE_STRING) string(attribute.data) else null
        return coercer?.coerce(attribute.type, attribute.data, stringValue, index)
            ?: stringValue ?: TypedValue.coerceToString(attribute.type, attribute.data) ?: ""
    }

    fun getAttributeIntValue(index: Int, defaultValue: Int): Int {
        val attribute = attributes[index]
        return if (attribute.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT) attribute.data else defaultValue
    }

    private fun string(index: Int) = strings.getOrElse(index) { "" }

    private fun readStrings(start: Int, headerSize: Int): List<String> {
        val count = buffer.getInt(start + 8)
        val utf8 = buffer.getInt(start + 16) and UTF8_FLAG != 0
        val stringsStart = start + buffer.getInt(start + 20)
        return List(count) {
            var at = stringsStart + buffer.getInt(start + headerSize + it * 4)
            if (utf8) {
                at += if (buffer.get(at).toInt() and 0x80 != 0) 2 else 1
                var length = buffer.get(at).toInt() and 0xFF
                if (length and 0x80 != 0) length = (length and 0x7F shl 8) or (buffer.get(at + 1).toInt() and 0xFF).also { at++ }
                String(buffer.array(), at + 1, length, Charsets.UTF_8)
            } else {
                var length = buffer.getShort(at).toInt() and 0xFFFF
                if (length and 0x8000 != 0) length = (length and 0x7FFF shl 16) or (buffer.getShort(at + 2).toInt() and 0xFFFF).also { at += 2 }
                String(CharArray(length) { c -> buffer.getChar(at + 2 + c * 2) })
            }
        }
    }

    private companion object {
        const val STRING_POOL = 0x0001
        const val RESOURCE_MAP = 0x0180
        const val START_TAG = 0x0102
        const val END_TAG = 0x0103
        const val UTF8_FLAG = 0x100
    }
}
