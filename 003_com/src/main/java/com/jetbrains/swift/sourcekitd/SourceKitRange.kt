/*
 * Holds a SourceKit byte range. parse gives null if offset or length is missing, and documentRange
 * gives null if either end falls outside the bytes.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.util.TextRange

class SourceKitRange(
  internal val offset: Long,
  internal val length: Long,
) {
  fun documentRange(bytes: ByteArray): TextRange? {
    val startOffset = bytes.documentOffset(offset)
    if (startOffset == null) return null
    // Each end is decoded separately: for the bytes of "éab", offset 2 and length 1 give the range
    // 1..2.
    val endOffset = bytes.documentOffset(offset + length)
    if (endOffset == null) return null
    return TextRange(startOffset, endOffset)
  }

  companion object {
    fun parse(response: Map<String, Any>): SourceKitRange? {
      val offset = SourceKitKey.KEY_OFFSET.getSafe(response)
      if (offset == null) return null
      val length = SourceKitKey.KEY_LENGTH.getSafe(response)
      if (length == null) return null
      return SourceKitRange(offset, length)
    }
  }
}
