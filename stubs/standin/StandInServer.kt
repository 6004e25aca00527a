// Stand-in server for three servers that can't be had here: the account API (/Api/...), the event
// metadata API (/applogdevtools/...) and the analytics SDK's collector (/service/...). It listens on
// a free port of 127.0.0.1; the example host and the tests start it and point the settings at
// baseUrl.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

class StandInServer private constructor(private val server: HttpServer) {
    val accounts = AccountApi()
    val metadata = MetadataApi()
    val collector = Collector()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun stop() {
        server.stop(0)
    }

    companion object {
        @JvmStatic
        fun start(): StandInServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val stub = StandInServer(http)
            http.createContext("/Api/") { stub.accounts.handle(it) }
            http.createContext("/applogdevtools/") { stub.metadata.handle(it) }
            http.createContext("/service/") { stub.collector.handle(it) }
            http.start()
            return stub
        }

        /** Writes a JSON answer with the given HTTP status. */
        fun reply(exchange: HttpExchange, status: Int, body: JSONObject) {
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
