package com.jetbrains.cidr.strings

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.util.io.ByteSequence
import com.intellij.openapi.vfs.VirtualFile

/**
 * Tells the binary variant of an Apple text format (property lists, `.strings`) from the text one: a file whose
 * name claims [textType] but whose content starts with the binary property-list magic `bplist` is [binaryType].
 */
open class OCBinaryAppleFileTypeDetector(private val textType: FileType,
                                         private val binaryType: FileType) : FileTypeRegistry.FileTypeDetector {
  override fun detect(file: VirtualFile, firstBytes: ByteSequence, firstCharsIfText: CharSequence?): FileType? {
    val extension = file.extension ?: return null
    if (!extension.equals(textType.defaultExtension, ignoreCase = true)) return null
    return if (startsWithMagic(firstBytes)) binaryType else null
  }

  override fun getDesiredContentPrefixLength(): Int = MAGIC.size

  private fun startsWithMagic(bytes: ByteSequence): Boolean =
    bytes.length() >= MAGIC.size && MAGIC.indices.all { bytes.byteAt(it) == MAGIC[it] }

  companion object {
    private val MAGIC = "bplist".toByteArray(Charsets.US_ASCII)
  }
}
