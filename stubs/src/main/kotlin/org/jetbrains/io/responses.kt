// Stand-in for the IDE platform: sending a response of the built-in web server on its netty channel.
package org.jetbrains.io

import io.netty.channel.Channel
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.LastHttpContent
import io.netty.handler.codec.http.FullHttpResponse

fun HttpResponse.send(channel: Channel, request: HttpRequest?) {
  if (this is FullHttpResponse) HttpUtil.setContentLength(this, content().readableBytes().toLong())
  val keepAlive = request != null && HttpUtil.isKeepAlive(request)
  // Unlike the platform's send, this stub never closes the channel itself after a response without
  // keep-alive; it only sets Connection: close.
  if (!keepAlive) headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.CLOSE)
  channel.writeAndFlush(this)
  if (this !is FullHttpResponse) channel.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT)
}
