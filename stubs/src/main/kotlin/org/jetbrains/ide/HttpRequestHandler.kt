// Stand-in for the IDE platform: a request handler of the built-in web server (extension point
// com.intellij.httpRequestHandler); the server offers each request to the handlers that support it, in order.
package org.jetbrains.ide

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder

abstract class HttpRequestHandler {
  open fun isSupported(request: FullHttpRequest): Boolean = true

  open fun isAccessible(request: HttpRequest): Boolean = true

  /** Returns true when the request was answered. */
  abstract fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean
}
