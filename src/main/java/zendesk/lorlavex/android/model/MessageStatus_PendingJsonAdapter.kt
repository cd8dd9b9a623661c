/*
 * Converts MessageStatus.Pending to and from a JSON object with one optional key, id; when id is
 * absent the object is built through Kotlin's defaults constructor, so the declared default
 * applies.
 */
package zendesk.lorlavex.android.model

import bt.h_2
import bt.k_2
import bt.p_2
import bt.s_2
import dt.b_2
import java.lang.reflect.Constructor

internal class MessageStatus_PendingJsonAdapter(
    moshi: s_2
) : h_2<MessageStatus.Pending>() {
    private val options: k_2.a_2 = k_2.a_2.a("id")

    private val stringAdapter: h_2<String> = moshi.f(String::class.java, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<MessageStatus.Pending>? = null

    override fun b(reader: k_2): MessageStatus.Pending {
        var id: String? = null
        // Bit 0 set means id has not been read; reading it clears that bit, so -1 and 0xfffffffe
        // gives -2.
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
            return MessageStatus.Pending(id as String)
        }
        // Reached only when id was absent and mask0 is still -1: the three-argument constructor is
        // looked up by reflection on first need, cached in the volatile field, and called with a
        // null id and mask -1, so Kotlin fills id with PENDING.
        val localConstructor = constructorRef
            ?: MessageStatus.Pending::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, b_2.c).also {
                constructorRef = it
            }
        return localConstructor.newInstance(id, mask0, null)
    }

    override fun i(writer: p_2, value: MessageStatus.Pending?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.j("id")
        stringAdapter.i(writer, value.id)
        writer.g()
    }

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MessageStatus.Pending").append(')')
    }
}
