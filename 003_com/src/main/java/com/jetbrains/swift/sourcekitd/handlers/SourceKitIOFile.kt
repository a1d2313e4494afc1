/*
 * Identifies a java.io.File by its absolute path, so files with equal paths compare equal.
 */
package com.jetbrains.swift.sourcekitd.handlers

import java.io.File

class SourceKitIOFile(file: File): SourceKitFile() {
  override val fileId: String = file.absolutePath.toString()
}
