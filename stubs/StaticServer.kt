// Stand-in for the app's update host: a static file server on loopback that serves the files of
// one folder by name (the update feed and its APK; stubs/update/ holds the ones the start uses).
package com.lordavan.paklawai.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Any request method gets the file's bytes, without a Content-Type; folders, missing names and
 * paths leaving the folder get 404.
 */
class StaticServer(private val dir: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val file = File(dir, ex.requestURI.path.removePrefix("/"))
            val ok = file.isFile && file.canonicalPath.startsWith(dir.canonicalPath)
            val body = if (ok) file.readBytes() else "not found".toByteArray()
            ex.sendResponseHeaders(if (ok) 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
