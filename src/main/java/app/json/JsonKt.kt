package app.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

fun Any.toJson2(): String = Gson().toJson(this)

/**
 * Any parse failure yields null instead of throwing.
 */
fun String.fromJson2(klass: Class<*>): Any? =
    try {
        Gson().fromJson(this, klass)
    } catch (e: Exception) {
        null
    }

/** The same, typed by the caller. */
inline fun <reified T> String.fromJson2(): T? = fromJson2(T::class.java) as T?

fun String.fromJsonType(type: Type): Any? =
    try {
        Gson().fromJson<Any>(this, type)
    } catch (e: Exception) {
        null
    }

/**
 * Unlike toJson2, NaN and infinities are written instead of making Gson throw.
 */
fun Any.toJsonWithSpecialFloats(): String =
    GsonBuilder()
        .serializeSpecialFloatingPointValues()
        .create()
        .toJson(this)

/** The value as JSON; null gives "null". */
fun Any?.toJson(): String = Gson().toJson(this)

/** The JSON parsed as [klass]; a parse failure gives null. */
fun <T> String.fromJson(klass: Class<T>): T? =
    try {
        Gson().fromJson(this, klass)
    } catch (e: Exception) {
        null
    }
