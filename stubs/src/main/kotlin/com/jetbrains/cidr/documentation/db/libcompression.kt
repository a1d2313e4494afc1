// Stand-in for the native macOS library libcompression (JNA binding): decoding LZFSE/Brotli buffers. The library is
// not here, so nothing is decoded (0 bytes).
package com.jetbrains.cidr.documentation.db

object libcompression {
  @JvmStatic
  fun compression_decode_buffer(dst: ByteArray, dstSize: Int, src: ByteArray, srcSize: Int, scratch: Any?, algorithm: Int): Int = 0
}
