@file:JvmName("SourceKitOffsetKt")

package com.jetbrains.swift.sourcekitd

/**
 * Convert an offset received from SourceKit into document-aware offset
 *
 * @param sourceKitOffset a 0-based UTF-8 encoded offset within a text document whose content is represented by this ByteArray
 * @return a corresponding offset within the same document in UTF-16 encoding
 */
fun ByteArray.documentOffset(sourceKitOffset: Long): Int? {
  // Negative offsets and offsets past the end give null; the end itself maps to the full length.
  // For example, "éa" is 3 bytes, and offset 2 decodes "é" to length 1.
  return if (sourceKitOffset >= 0 && sourceKitOffset <= size) {
    String(this, 0, sourceKitOffset.toInt(), Charsets.UTF_8).length
  } else null
}
