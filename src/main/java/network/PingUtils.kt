/*
 * Measures reachability of a host by running the system ping binary for one packet and timing it
 * in milliseconds, returning -1 on failure.
 */
package network

object PingUtils {
    @JvmStatic
    fun ping(ip: String): Int {
        val runtime = Runtime.getRuntime()
        return try {
            val startTime = System.currentTimeMillis()
            val process = runtime.exec(arrayOf("/system/bin/ping", "-c", "1", ip))
            val exitCode = process.waitFor() // 等待命令完成
            process.destroy() // 清理资源

            // The time spans the whole process, including its start-up and exit.
            val latency = (System.currentTimeMillis() - startTime).toInt()
            if (exitCode == 0) latency else -1 // exitCode == 0 表示成功
        } catch (e: Throwable) {
            -1 // 发生异常时返回 -1 表示失败
        }
    }
}
