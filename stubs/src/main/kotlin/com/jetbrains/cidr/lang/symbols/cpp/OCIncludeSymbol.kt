// Stand-in for the C-family engine: an #include or #import of a file, at its place in the including file.
package com.jetbrains.cidr.lang.symbols.cpp

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.OCSymbol

open class OCIncludeSymbol(
  private val containingFile: VirtualFile?,
  private val shiftInContainingFile: Int,
  private val targetFile: VirtualFile?,
  val includePath: IncludePath,
  val isQuoted: Boolean,
  val isImport: Boolean,
  val language: Int,
  val application: Any?,
  val vitural: Boolean,
) : OCSymbol {
  /** The path as written: quoted (`"a.h"`) or angled (`<a.h>`). */
  class IncludePath(val path: String, val isQuoted: Boolean) {
    override fun equals(other: Any?): Boolean = other is IncludePath && path == other.path && isQuoted == other.isQuoted
    override fun hashCode(): Int = path.hashCode() * 31 + isQuoted.hashCode()
    override fun toString(): String = if (isQuoted) "\"$path\"" else "<$path>"
  }

  fun getTargetFile(): VirtualFile? = targetFile

  override fun getName(): String = includePath.path

  override fun getContainingFile(): VirtualFile? = containingFile

  override fun getComplexOffset(): Long = shiftInContainingFile.toLong()

  override fun toString(): String = (if (isImport) "#import " else "#include ") + includePath
}
