package app.logcat

import android.os.ConditionVariable
import app.files.FileStorage
import app.logcat.buffer.LogRingBuffer
import app.logcat.parser.LogEntry
import app.logcat.parser.LogcatEntryReader
import app.logcat.parser.LogcatFilters
import app.logcat.service.LogLevel
import app.logcat.service.LogcatService
import app.logging2.LoggingRepository
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import util.process.ProcessRunner

/**
 * The default scope runs at most 10 IO tasks in parallel.
 */
class LogcatRecorder(
    private val fileUtils: FileStorage,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO.limitedParallelism(10)),
    private val loggerGateway: LoggingRepository,
    private val mutex: Mutex = Mutex(),
) : LogcatService {

    private var logcatProcess: Process? = null
    @Volatile private var running = false
    @Volatile private var enabled = false

    /**
     * The maximum size of the ring buffers where the log entries are stored.
     */
    private val maxBufferSize = 250_000

    /**
     * The maximum number of entries the ring buffers can hold.
     */
    private val maxEntries = 1000

    private var logFileName = ""

    private var logBufferNames = loadLogBufferNames()

    /**
     * The base logcat command, using the long format to parse the log entries.
     */
    private val logcatCommand = arrayOf("logcat", "-v", "long")

    private var exitCode = -1
    private val processStopped = ConditionVariable()
    private val processDrained = ConditionVariable()

    private val bufferLock = ReentrantLock()
    private val bufferAvailable = bufferLock.newCondition()

    /**
     * A ring buffer to store the log entries which came from the [logcatProcess].
     *
     * After being filtered and persisted in some storage, the logs will be removed from this buffer,
     * and new log entries can be added.
     */
    private val pendingEntries = LogRingBuffer<LogEntry>(maxBufferSize, maxEntries)
    private val flushedEntries = LogRingBuffer<LogEntry>(maxBufferSize, maxEntries)

    /**
     * We want to capture only the logs of this application pid.
     */
    private val pid = android.os.Process.myPid()

    /** The lines persisted, for the screen that shows them. */
    private val logLines = MutableSharedFlow<String>(replay = maxEntries, extraBufferCapacity = maxEntries)

    private fun persistLogs(logs: String) {
        logLines.tryEmit(logs)
        scope.launch {
            // The returned name is what deleteLogFile, getLogFile and readLogFile use.
            logFileName = mutex.withLock {
                fileUtils.writeFile(
                    folderName = "logger",
                    fileName = "systemlogs.txt",
                    append = true,
                    content = logs,
                )
            }
        }
    }

    /**
     * Returns the log buffer names reported by `logcat -g`.
     *
     * For each output line, the text before the first ":" is taken as the buffer name; if the line
     * contains a "/", only the part of that text after its last "/" is kept.
     *
     * @return a [Set] containing the log buffer names.
     */
    private fun loadLogBufferNames(): Set<String> {
        val buffers = mutableSetOf<String>()
        val buildTags = mutableListOf<String>()
        ProcessRunner.runCommand(
            cmd = listOf("logcat", "-g"),
            out = buildTags,
        )
        // Lines without ":" are skipped. A line like "x/y/main: ..." gives "main", and "main: ..."
        // gives "main". A line whose only "/" comes after the ":" adds nothing.
        buildTags.forEach { line ->
            val index = line.indexOf(":")
            if (index != -1) {
                if (line.contains("/")) {
                    val fullNameBuffer = line.substring(0, index)
                    val slashIndex = fullNameBuffer.lastIndexOf("/")
                    if (slashIndex != -1) {
                        buffers.add(fullNameBuffer.substring(slashIndex + 1))
                    }
                } else {
                    buffers.add(line.substring(0, index))
                }
            }
        }
        return buffers
    }

    /**
     * Runs on a dedicated thread, flushing the entries of the [pendingEntries] ring buffer
     * while the process is running and recording is enabled.
     */
    private fun flushLoop() {
        while (running) {
            // While disabled, nothing is consumed, so once pendingEntries fills the parser thread
            // waits until recording is enabled again.
            if (!enabled) continue
            flushEntries()
        }
    }

    /**
     * Consumes all the available log entries from [pendingEntries] and iterate over
     * to filter and persist only the user app logs.
     * Then, the entries are removed from [pendingEntries] and may receive the new ones incoming.
     */
    private fun flushEntries() {
        bufferLock.withLock {
            if (pendingEntries.hasEntries()) {
                // A copy goes to flushedEntries before filtering, because pendingEntries is
                // cleared below whatever the filter keeps.
                flushedEntries.addAll(pendingEntries)
                // An empty levelFilter filters by pid only. It is empty until the collector in
                // initialize assigns the first value from logsFlow.
                val filteredLogs = if (levelFilter.isNotEmpty()) {
                    pendingEntries.filter { log ->
                        log.pid == pid.toString() && levelFilter.any { toLevelLetter(it) == log.level }
                    }
                } else {
                    pendingEntries.filter { log ->
                        log.pid == pid.toString()
                    }
                }

                filteredLogs.forEach { log ->
                    persistLogs("${log.level}/${log.message.removeSurrounding("[", "]")}\n")
                }

                pendingEntries.clear() // clear the ring buffer
                bufferAvailable.signal()
            }
        }
    }

    /**
     * Consumes and discards all lines from the given [stream] while the process is running,
     * so the stderr pipe is drained.
     */
    private fun discardLines(stream: InputStream) {
        try {
            BufferedReader(InputStreamReader(stream)).use {
                while (running && it.readLine() != null) {
                    // discard
                }
            }
        } catch (e: Exception) { // IOException when the stream closes
        }
    }

    /**
     * Parses log entries from the given [stream] and adds them to [pendingEntries].
     *
     * When the ring buffer is full, the [awaitUninterruptibly] call blocks this thread
     * until [flushEntries] consumes the entries and signals.
     */
    private fun parseEntries(stream: InputStream?) {
        try {
            LogcatEntryReader(stream!!).use {
                while (it.hasNext()) {
                    val entry = it.next()
                    bufferLock.withLock {
                        pendingEntries.add(entry)
                        // Waiting releases bufferLock, so flushEntries can take it, clear the
                        // buffer and signal. Parsing resumes only after that signal, so entries
                        // are held back rather than overwritten.
                        if (pendingEntries.isFull && running) {
                            bufferAvailable.awaitUninterruptibly() // block waiting for flush
                        }
                    }
                }
            }
        } catch (e: Exception) { // IOException when the stream closes
        }
    }

    /**
     * The main entrypoint to start the logcat analysis.
     *
     * Starts the logcat process with the available buffers, parses its output on dedicated
     * threads and persists the entries related to the app itself until the process exits.
     */
    private suspend fun runLogcatProcess() {
        val args = mutableListOf<String>()
        // The -b options are added only when both buffer names and filter tags exist. Otherwise
        // the command runs without -b.
        if (logBufferNames.isNotEmpty() && LogcatFilters.tags().isNotEmpty()) {
            logBufferNames.forEach { buffer ->
                args.add("-b")
                args.add(buffer)
            }
        }

        // For buffers {main, system} this gives: logcat -v long -b main -b system.
        val processBuilder = ProcessBuilder(*(logcatCommand.plus(args.toTypedArray())))

        val process = try {
            processBuilder.start().also {
                logcatProcess = it
                // running is set only after the process starts, so the worker loops below begin
                // with it true.
                running = true
            }
        } catch (e: IOException) {
            // If start fails, no thread is started and exitCode stays -1.
            return
        }

        val errStream = process.errorStream
        val stdoutStream = logcatProcess?.inputStream
        val flushThread = thread(name = "logcat-post") { flushLoop() }
        // stderr is read and discarded so the process is never blocked on a full error pipe.
        val errDrainer = thread(name = "logcat-stderr") { discardLines(errStream) }
        val stdoutReader = thread(name = "logcat-stdout") { parseEntries(stdoutStream) }

        exitCode = try {
            // An interrupted wait counts as exit code -1, the same as having no process.
            logcatProcess?.waitFor() ?: -1
        } catch (e: InterruptedException) {
            -1
        }

        // Clearing running ends the flush loop and stops the stderr reader after its next line.
        running = false
        bufferLock.withLock { bufferAvailable.signalAll() }
        processStopped.open()
        processDrained.open()
        logcatProcess = null
        // Each join waits at most one second, so a thread blocked on a read or a wait cannot hold
        // up this coroutine.
        try { errDrainer.join(1000) } catch (e: InterruptedException) {}
        try { stdoutReader.join(1000) } catch (e: InterruptedException) {}
        try { flushThread.join(1000) } catch (e: InterruptedException) {}
    }

    /**
     * Eagerly starts collecting at construction, and VERBOSE is exposed until the gateway emits.
     */
    private val logsFlow: Flow<Set<LogLevel>> = loggerGateway.systemLevel.stateIn(
        scope,
        SharingStarted.Eagerly,
        setOf(LogLevel.VERBOSE)
    )
    private val enabledFlow: Flow<Boolean> = loggerGateway.systemRecording.stateIn(
        scope,
        SharingStarted.Eagerly,
        false,
    )
    private var levelFilter = emptySet<LogLevel>()

    override fun deleteLogFile() {
        logLines.resetReplayCache()
        fileUtils.deleteFile(logFileName)
    }

    override fun getLogFile(): File {
        return fileUtils.getFile(logFileName)
    }

    override suspend fun readLogFile(): String {
        return mutex.withLock {
            fileUtils.readFile(logFileName)
        }
    }

    override suspend fun setLevelFilter(levels: Set<LogLevel>) {
        loggerGateway.setSystemLevels(levels)
    }

    override fun getLogLines(): Flow<String> = logLines

    override fun getLevelFilterFlow(): Flow<Set<LogLevel>> {
        return logsFlow
    }

    override suspend fun setEnabled(isEnabled: Boolean) {
        loggerGateway.setSystemRecording(isEnabled)
        // The field is set directly so flushing reacts without waiting for enabledFlow to emit.
        enabled = isEnabled
    }

    override fun getEnabledFlow(): Flow<Boolean> {
        return enabledFlow
    }

    override fun initialize() {
        scope.launch {
            // runLogcatProcess suspends until logcat exits, so it gets its own child coroutine and
            // the collectors run alongside it.
            launch { runLogcatProcess() }
            launch { logsFlow.collect { levelFilter = it } }
            launch { enabledFlow.collect { enabled = it } }
        }
    }

    fun toLevelLetter(level: LogLevel): String = when(level) {
        LogLevel.ASSERT -> "A"
        LogLevel.VERBOSE -> "V"
        LogLevel.DEBUG -> "D"
        LogLevel.INFO -> "I"
        LogLevel.WARN -> "W"
        LogLevel.ERROR -> "E"
    }
}
