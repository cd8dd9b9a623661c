/*
 * Routes all logging through one object: every public overload and the native JNI_Log entry points
 * funnel into logWithCaller. That method takes the calling class from the stack as the tag and
 * drops entries below the shared level. It merges the message, format arguments and stack trace,
 * writes the result to logcat in chunks, and forwards it to logCallback. Setting level also pushes
 * the new value to native code through setJNILogLevel.
 */
package com.brarilia.renrero.internal.log

import android.util.Log
import logging.LogCallback
import java.io.PrintWriter
import java.io.StringWriter
import java.util.regex.Pattern

internal object NLOKLog {
    var level = Log.DEBUG
        set(level) {

            // setting an illegal log level will be ignored
            // calls below this level will be ignored
            // log levels: Log.VERBOSE to Log.ASSERT
            if (level in Log.VERBOSE..Log.ASSERT) {
                field = level

                // after changing the log level we also change the native log-levels
                // so that native logs are shown/ignored accordingly
                try {
                    // If the native method is not linked, the Error is swallowed; the Kotlin-side
                    // level has already changed by then.
                    setJNILogLevel(level)
                } catch (e: Error) {
                    // We don't have any native lib to set JNI log level
                }
            }
        }
    // level filtering

    /** Set by RenreroLibController.setVerbosity; receives each line logged. */
    var logCallback: LogCallback? = null

    /**
     * Matches one or more trailing "$digits" groups, so "Foo$1$2" becomes "Foo".
     */
    private val classNameSuffixPattern = Pattern.compile("(\\$\\d+)+$")
    /**
     * Empty, so isLoggable currently filters on priority alone.
     */
    private val ignoredClassNames = emptyList<String>()
    /**
     * Frames from this object are skipped when logWithCaller looks for the caller, so the tag
     * names the class that called d, e and the other overloads.
     */
    private val loggerClassNames = listOf(NLOKLog::class.java.name)

    // Entry points for the native logging
    @Suppress("unused")
    @JvmStatic
    private fun JNI_LogD(message: String) = d(message)

    @Suppress("unused")
    @JvmStatic
    private fun JNI_LogE(message: String) = e(message)

    /**
     * Native fatal messages map to ASSERT, which printChunked sends through Log.wtf rather than
     * Log.println.
     */
    @Suppress("unused")
    @JvmStatic
    private fun JNI_LogF(message: String) = wtf(message)

    @Suppress("unused")
    @JvmStatic
    private fun JNI_LogI(message: String) = i(message)

    @Suppress("unused")
    @JvmStatic
    private fun JNI_LogV(message: String) = v(message)

    @Suppress("unused")
    @JvmStatic
    private fun JNI_LogW(message: String) = w(message)

    private fun simpleClassName(stackTraceElement: StackTraceElement): String {
        // For "com.x.Foo$Bar$1" this gives "Foo$Bar$1", and the regex below trims it to "Foo$Bar";
        // logWithCaller then keeps only "Foo".
        var tag: String = stackTraceElement.className.substringAfterLast('.')

        // Eliminate anonymous class name suffixes. (e.g. ExampleTest$1)
        val m = classNameSuffixPattern.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }

        return tag
    }

    // Logging

    fun d(message: String?, vararg args: Any?) = logWithCaller(Log.DEBUG, null, message, *args)

    fun e(message: String?, vararg args: Any?) = logWithCaller(Log.ERROR, null, message, *args)

    fun i(message: String?, vararg args: Any?) = logWithCaller(Log.INFO, null, message, *args)

    fun log(priority: Int, message: String?, vararg args: Any?) =
        logWithCaller(priority, null, message, *args)

    fun v(message: String?, vararg args: Any?) = logWithCaller(Log.VERBOSE, null, message, *args)

    fun w(message: String?, vararg args: Any?) = logWithCaller(Log.WARN, null, message, *args)

    fun wtf(message: String?, vararg args: Any?) = logWithCaller(Log.ASSERT, null, message, *args)

    /**
     * Java like String.format
     */
    private fun formatMessage(message: String, args: Array<out Any?>): String =
        String.format(message, *args)

    // Stacktrace logging

    fun d(throwable: Throwable?) = logWithCaller(Log.DEBUG, throwable, null)

    fun e(throwable: Throwable?) = logWithCaller(Log.ERROR, throwable, null)

    fun i(throwable: Throwable?) = logWithCaller(Log.INFO, throwable, null)

    fun log(priority: Int, throwable: Throwable?) = logWithCaller(priority, throwable, null)

    fun v(throwable: Throwable?) = logWithCaller(Log.VERBOSE, throwable, null)

    fun w(throwable: Throwable?) = logWithCaller(Log.WARN, throwable, null)

    fun wtf(throwable: Throwable?) = logWithCaller(Log.ASSERT, throwable, null)

    private fun stackTraceToString(throwable: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    // Stacktrace and message logging

    fun d(throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(Log.DEBUG, throwable, message, *args)

    fun e(throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(Log.ERROR, throwable, message, *args)

    fun i(throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(Log.INFO, throwable, message, *args)

    fun log(priority: Int, throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(priority, throwable, message, *args)

    fun v(throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(Log.VERBOSE, throwable, message, *args)

    fun w(throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(Log.WARN, throwable, message, *args)

    fun wtf(throwable: Throwable?, message: String?, vararg args: Any?) =
        logWithCaller(Log.ASSERT, throwable, message, *args)

    // UTIL

    private fun printChunked(priority: Int, tag: String, message: String, throwable: Throwable?) {
        // Messages of this length or longer are split into several log entries
        val TAG_MAX = 4000
        // Messages shorter than TAG_MAX go out as a single entry.
        if (message.length < TAG_MAX) {
            if (priority == Log.ASSERT) Log.wtf(tag, message) else Log.println(
                priority,
                tag,
                message
            )
            return
        }
        // CASE: too long message

        var i = 0
        val length = message.length
        while (i < length) {
            // Longer messages are split at each newline, and any single line of TAG_MAX or more
            // characters is cut further; a 9000-character line becomes parts 0–4000, 4000–8000 and
            // 8000–9000.
            var newline = message.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            // The do-while runs at least once, so an empty line between two newlines still prints
            // one empty entry.
            do {
                val end = newline.coerceAtMost(i + TAG_MAX)
                val part: String = message.substring(i, end)
                if (priority == Log.ASSERT) Log.wtf(tag, part) else Log.println(
                    priority,
                    tag,
                    part
                )
                i = end
            } while (i < newline)
            // Steps past the newline character so it is not included in the next part.
            i++
        }
    }

    private fun logWithCaller(
        priority: Int,
        throwable: Throwable?,
        message: String?,
        vararg args: Any?
    ) {
        // get the caller
        val caller = Throwable().stackTrace.first { el -> el.className !in loggerClassNames }
        // The new Throwable's stack starts inside this object, so the first frame from another
        // class is the real caller; splitting on "$" reduces nested-class names to the outer
        // class.
        val tag = simpleClassName(caller).split("$")[0]

        // Check the log level and whether the logging class is ignored
        if (!isLoggable(tag, priority)) {
            // The level check runs before formatting, so dropped entries never pay for
            // String.format or stack-trace rendering.
            return
        }

        // Merge message|exception
        val useEmptyMessage = message.isNullOrEmpty()
        val msg = if (useEmptyMessage) {
            // the message is empty, let's use the stacktrace (can not be a null)
            if (throwable == null) {
                // A null or empty message with no throwable logs nothing at all.
                return
            }
            stackTraceToString(throwable)
        } else {
            // combine message and exception
            val text = if (args.isEmpty()) {
                // Without args the message is used verbatim, so a literal "%" is not parsed as a
                // format specifier.
                message ?: ""
            } else {
                // message is non-null here because the null and empty cases took the branch above.
                formatMessage(message!!, args)
            }
            if (throwable != null) {
                text + "\n" + stackTraceToString(throwable)
            } else {
                text
            }
        }

        printChunked(priority, tag, msg, throwable = throwable)
        // The callback gets the whole merged text once, not the logcat chunks, and only after
        // logcat has been written.
        logCallback?.log(priority, tag, msg)
    }

    /**
     * Android priorities rise from VERBOSE (2) to ASSERT (7); with level WARN (5), a DEBUG (3)
     * call is dropped.
     */
    private fun isLoggable(tag: String, priority: Int): Boolean =
        priority >= level && tag !in ignoredClassNames

    private external fun setJNILogLevel(logLevel: Int)
}
