/*
 * Converts ProactiveMessageReferralDto to and from a JSON object, using one delegate adapter per
 * property. fromJson records in a bitmask which defaulted properties appeared. It then builds the
 * object through the primary constructor, or through a reflected constructor that applies the
 * Kotlin defaults when some properties were absent.
 */
package zendesk.lorlavex.android.internal.rest.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import intent.Intent
import java.lang.reflect.Constructor

internal class ProactiveMessageReferralDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProactiveMessageReferralDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("signedCampaignData", "messages",
      "postback", "author", "intent")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "signedCampaignData")

  private val listOfMessageDtoAdapter: JsonAdapter<List<MessageDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MessageDto::class.java), emptySet(),
      "messages")

  private val postbackDtoAdapter: JsonAdapter<PostbackDto?> = moshi.adapter(PostbackDto::class.java,
      emptySet(), "postback")

  private val authorDtoAdapter: JsonAdapter<AuthorDto> = moshi.adapter(AuthorDto::class.java,
      emptySet(), "author")

  private val intentAdapter: JsonAdapter<Intent> = moshi.adapter(Intent::class.java, emptySet(),
      "intent")

  @Volatile
  private var constructorRef: Constructor<ProactiveMessageReferralDto>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProactiveMessageReferralDto").append(')')
    }

  override fun fromJson(reader: JsonReader): ProactiveMessageReferralDto {
    var signedCampaignData: String? = null
    var messages: List<MessageDto>? = null
    var postback: PostbackDto? = null
    var author: AuthorDto? = null
    var intent: Intent? = null
    // All bits start set. Bit 0 (signedCampaignData), bit 1 (messages), bit 2 (postback) and bit 4
    // (intent) are cleared once read. Author, bit 3, has no default and is never tracked.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          signedCampaignData = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          messages = listOfMessageDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          postback = postbackDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // Author may not be JSON null, and its absence is caught only after the whole object is
          // read.
          author = authorDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("author", "author",
              reader)
        }
        4 -> {
          // Intent has a default but may not be JSON null. A null fails here, while absence leaves
          // bit 4 set.
          intent = intentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intent", "intent",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe8 is -1 with bits 0, 1, 2 and 4 cleared. This means every defaulted property was
    // present, so intent was assigned a non-null value and the plain constructor can be used.
    if (mask0 == 0xffffffe8.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return ProactiveMessageReferralDto(
          signedCampaignData = signedCampaignData,
          messages = messages,
          postback = postback,
          author = author ?: throw Util.missingProperty("author", "author", reader),
          intent = intent as Intent
      )
    } else {
      // Otherwise the constructor taking the five properties plus an Int mask and a marker is
      // used. Each bit still set tells it to substitute that parameter's default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProactiveMessageReferralDto::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, PostbackDto::class.java, AuthorDto::class.java, Intent::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      // For example, a body with only author leaves mask0 at -1. That makes signedCampaignData,
      // messages and postback null and intent Intent.PROACTIVE, and the trailing null fills the
      // marker parameter.
      return localConstructor.newInstance(
          signedCampaignData,
          messages,
          postback,
          author ?: throw Util.missingProperty("author", "author", reader),
          intent,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ProactiveMessageReferralDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every name is written even when its value is null, and the writer's serializeNulls setting
    // decides whether a null pair appears in the output.
    writer.name("signedCampaignData")
    stringAdapter.toJson(writer, value.signedCampaignData)
    writer.name("messages")
    listOfMessageDtoAdapter.toJson(writer, value.messages)
    writer.name("postback")
    postbackDtoAdapter.toJson(writer, value.postback)
    writer.name("author")
    authorDtoAdapter.toJson(writer, value.author)
    writer.name("intent")
    intentAdapter.toJson(writer, value.intent)
    writer.endObject()
  }
}
