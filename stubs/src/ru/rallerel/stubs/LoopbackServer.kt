// Stands in for: nothing real; the listening socket of each stub server.
package ru.rallerel.stubs

import com.sun.net.httpserver.*
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

/** HTTP, or HTTPS given [tls], on 127.0.0.1 and a free port: no clashes, nothing reachable from outside. */
internal fun loopbackServer(tls: SSLContext? = null): HttpServer {
    val address = InetSocketAddress("127.0.0.1", 0)
    return if (tls == null) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
}
