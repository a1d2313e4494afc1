// Stand-in for the C-family engine: resolving an include path to a file. Absolute paths are taken as they are,
// other paths are looked up beside the including file, then in the folders of the configuration's sources (there
// are no SDK or system header folders here).
package com.jetbrains.cidr.lang

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.preprocessor.OCResolveRootAndConfiguration
import com.jetbrains.cidr.lang.symbols.cpp.OCIncludeSymbol

object OCIncludeHelpers {
  /** The header name as an include writes it, without the quotes or angle brackets around it and with `/` separators. */
  @JvmStatic
  fun adjustHeaderName(headerName: String): String =
    headerName.trim().removeSurrounding("\"").removeSurrounding("<", ">").replace('\\', '/')

  @JvmStatic
  fun resolveIncludedFile(root: OCResolveRootAndConfiguration, includingFile: VirtualFile?, path: OCIncludeSymbol.IncludePath,
                          project: Project): VirtualFile? {
    val text = path.path
    if (text.startsWith("/")) return LocalFileSystem.getInstance().findFileByPath(text)?.takeIf { !it.isDirectory }
    val folders = LinkedHashSet<VirtualFile>()
    if (path.isQuoted) includingFile?.parent?.let { folders += it }
    root.configuration?.sources?.forEach { source -> source.parent?.let { folders += it } }
    return folders.firstNotNullOfOrNull { folder -> folder.findFileByRelativePath(text)?.takeIf { !it.isDirectory } }
  }
}
