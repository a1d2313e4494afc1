/*
 * Gives SourceKit file handles value equality by comparing only their fileId strings.
 */
package com.jetbrains.swift.sourcekitd.handlers

abstract class SourceKitFile {
  abstract val fileId: String

  override fun equals(other: Any?): Boolean =
    this === other || (other is SourceKitFile && fileId == other.fileId)

  override fun hashCode(): Int = fileId.hashCode()
}
