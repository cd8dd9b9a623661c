/*
 * Mirrors the Pending adapter for MessageStatus.Sent: it reads an object whose only known key is
 * id, rejects a null id, skips other keys, and writes back a single id field.
 */
package zendesk.lorlavex.android.model

import bt.h_2
import bt.k_2
import bt.p_2
import bt.s_2
import dt.b_2
import java.lang.reflect.Constructor

internal class MessageStatus_SentJsonAdapter(
    moshi: s_2
) : h_2<MessageStatus.Sent>() {
    private val options: k_2.a_2 = k_2.a_2.a("id")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<MessageStatus.Sent>? = null

    override fun b(reader: k_2): MessageStatus.Sent {
        var id: String? = null
        // -1 has every bit set; clearing bit 0 when id is read gives -2, the only value meaning
        // every defaulted parameter was supplied.
        var mask0 = -1
        reader.b()
        while (reader.f()) {
            when (reader.s(options)) {
                -1 -> {
                    reader.y()
                    reader.z()
                }
                0 -> {
                    id = stringAdapter.b(reader)
                    if (id == null) {
                        throw b_2.x("id", "id", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.d()
        if (mask0 == -2) {
            return MessageStatus.Sent(id as String)
        }
        // For input such as an empty object, mask0 stays -1 and id stays null, so the cached or
        // newly found defaults constructor receives (null, -1, null) and returns Sent with id
        // SENT.
        val localConstructor = constructorRef
            ?: MessageStatus.Sent::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, b_2.c).also {
                constructorRef = it
            }
        return localConstructor.newInstance(id, mask0, null)
    }

    override fun i(writer: p_2, value: MessageStatus.Sent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.j("id")
        stringAdapter.i(writer, value.id)
        writer.g()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MessageStatus.Sent").append(')')
    }
}
