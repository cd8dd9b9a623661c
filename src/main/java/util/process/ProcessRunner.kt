/*
 * Runs an external command and returns its exit code, or -1 when starting or waiting throws. Two
 * threads drain stdout and stderr line by line into the optional lists while the caller blocks in
 * waitFor, so neither pipe fills up while the child runs. Each drain thread gets up to one second
 * to finish after exit, and the process is destroyed in every case.
 */
package util.process

import kotlin.concurrent.thread

object ProcessRunner {
    
    /**
     * Read errors end the drain silently; a null list still consumes the stream.
     */
    private fun readStdoutLines(stream: java.io.InputStream, out: MutableList<String>?) {
        try {
            java.io.BufferedReader(java.io.InputStreamReader(stream)).use { reader ->
                var line: String? = reader.readLine()
                while (line != null) {
                    out?.add(line)
                    line = reader.readLine()
                }
            }
        } catch (_: Exception) {
        }
    }
    
    private fun readStderrLines(stream: java.io.InputStream, err: MutableList<String>?) {
        try {
            java.io.BufferedReader(java.io.InputStreamReader(stream)).use { reader ->
                var line: String? = reader.readLine()
                while (line != null) {
                    err?.add(line)
                    line = reader.readLine()
                }
            }
        } catch (_: Exception) {
        }
    }
    
    fun runCommand(
        cmd: List<String>, 
        out: MutableList<String>? = null, 
        err: MutableList<String>? = null, 
        redirectErrorStream: Boolean = false
    ): Int {
        // With redirectErrorStream true, stderr is merged into stdout, so err stays empty and out
        // gets both.
        val pb = ProcessBuilder(cmd).redirectErrorStream(redirectErrorStream)
        var process: java.lang.Process? = null
        return try {
            process = pb.start()
            val errorStream = process.errorStream
            val inputStream = process.inputStream
            
            val stdoutThread = thread { 
                readStdoutLines(inputStream, out)
            }
            
            val stderrThread = thread { 
                readStderrLines(errorStream, err)
            }
            
            val exitCode = process.waitFor()
            try { stderrThread.join(1000) } catch (_: InterruptedException) {}
            try { stdoutThread.join(1000) } catch (_: InterruptedException) {}
            exitCode
        } catch (e: Exception) {
            -1
        } finally {
            process?.destroy()
        }
    }
}
