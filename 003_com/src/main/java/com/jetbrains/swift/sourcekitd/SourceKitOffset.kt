package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

/**
 * An offset in UTF-8 encoded document to be sent together with a SourceKit request
 */
data class SourceKitOffset(internal val value: Long) {
  /**
   * Reads the whole file; null when the byte offset falls outside its contents.
   */
  fun documentOffset(file: VirtualFile): Int? = file.contentsToByteArray().documentOffset(value)

  companion object {
    val ZERO: SourceKitOffset = SourceKitOffset(0)

    fun create(document: Document, documentOffset: Int): SourceKitOffset {
      return create(document.text, documentOffset)
    }

    fun create(documentText: String, documentOffset: Int): SourceKitOffset {
      // UTF-8 byte length of the text before the offset. For example, text "éa" with
      // documentOffset 1 gives 2, because "é" takes two bytes.
      return SourceKitOffset(TextRange(0, documentOffset).substring(documentText).toByteArray().size.toLong())
    }

    /**
     * Convert an offset received from SourceKit to document-aware offset
     *
     * @param document a document
     * @param sourceKitLine 1-based SourceKit line
     * @param sourceKitColumn 1-based SourceKit column
     */
    fun documentOffset(document: Document, sourceKitLine: Long, sourceKitColumn: Long): Int? {
      // SourceKit counts from 1; a line outside the document gives null.
      val line = sourceKitLine.toInt() - 1
      val column = sourceKitColumn - 1
      return if (line >= 0 && line < document.getLineCount()) {
        val lineRange = TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line))
        // Column is a byte position within the line's UTF-8 form, mapped to UTF-16 chars and
        // shifted by the line start.
        document.getText(lineRange).toByteArray().documentOffset(column)?.let { documentColumn ->
          lineRange.startOffset + documentColumn
        }
      } else {
        null
      }
    }
  }
}
