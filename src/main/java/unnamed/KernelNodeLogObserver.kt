/*
 * Scans each log message pushed by a remote log service and, for lines mentioning both markers,
 * stores the node name into a static field on MainActivity that other code can read. Later matches
 * overwrite earlier ones.
 */
package unnamed

import com.quaralia.ppap.ppap.MainActivity
import com.util.ppp.ppap.common.log.Log
import com.util.ppp.ppap.core.model.LogMessage
import com.util.ppp.ppap.service.remote.ILogObserver

class KernelNodeLogObserver : ILogObserver {
    override fun newItem(log: LogMessage) {
        val msg = log.message
        Log.i("startLog msg==>$msg")
        // 日志同时含 "gstatic.com" 与 "using " 时提取内核节点名
        if (msg.contains("gstatic.com") && msg.contains("using ")) {
            // 提取节点名称
            val using = msg.indexOf("using ")
            if (using != -1) {
                // The offset 6 is the length of "using ", so the text after the marker is kept,
                // trimmed.
                val nodeInfo = msg.substring(using + 6).trim()
                // 优先取 [] 内的内容
                val start = nodeInfo.indexOf('[')
                val end = nodeInfo.indexOf(']')
                // For "using [A1] ok", start is 0 and end is 3, giving "A1". A ']' before the
                // first '[' falls through to the else branch, which stores the whole text.
                if (start != -1 && end > start) {
                    val server = nodeInfo.substring(start + 1, end)
                    // Empty brackets store nothing and do not fall back to the whole text.
                    if (server.isNotEmpty()) {
                        MainActivity.lastKernelNodeName = server
                        Log.i("检测到内核节点: $server")
                    }
                } else if (nodeInfo.isNotEmpty()) {
                    // 兼容无 [] 的情况
                    MainActivity.lastKernelNodeName = nodeInfo
                    Log.i("检测到内核节点: $nodeInfo")
                }
            }
        }
    }
}
