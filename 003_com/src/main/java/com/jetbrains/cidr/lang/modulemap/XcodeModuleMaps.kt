/*
 * Decides whether a header root lies inside the Xcode application contents directory and, if so,
 * gives its path relative to that directory. That relative path also places the serialized module
 * map file. The file's name depends on whether the root is a non-recursive included root.
 */
package com.jetbrains.cidr.lang.modulemap

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.IncludedHeadersRoot
import com.jetbrains.cidr.xcode.Xcode
import java.nio.file.Path

@Service
class XcodeModuleMaps {

  companion object {
    fun getInstance(): XcodeModuleMaps =
      ApplicationManager.getApplication().service()

    private const val SERIALIZED_FILE_NAME = "module.map.serialized"

    private const val SERIALIZED_NON_RECURSIVE_FILE_NAME = "module.map.non.recursive.serialized"
  }

  /**
   * Resolved once when the service is created. All later roots are compared against this same
   * path.
   */
  private val xcodeAppPath = Path.of(Xcode.getInstance().getApplicationContentsSubFilePath(null))

  fun isXcodeRoot(root: HeadersSearchRoot) = getXcodeRelativePath(root) != null

  fun getXcodeRelativePath(root: HeadersSearchRoot): Path? {
    // A root without a virtual file counts as outside Xcode.
    val virtualFile = root.virtualFile ?: return null
    return getXcodeRelativePath(virtualFile)
  }

  fun getXcodeRelativePath(virtualFile: VirtualFile): Path? {
    val rootPath = virtualFile.toNioPath()
    // Path.startsWith compares whole name elements, so a sibling directory whose name only begins
    // with the same text does not match.
    if (!rootPath.startsWith(xcodeAppPath)) return null
    return xcodeAppPath.relativize(rootPath)
  }

  /**
   * Null for roots outside Xcode. Otherwise the path stays relative to the Xcode contents
   * directory, not absolute.
   */
  fun getSerializationFile(root: ModuleMapRoot): Path? {
    return getXcodeRelativePath(root.root)?.resolve(getSerializationFileName(root))
  }

  fun getSerializationFileName(root: ModuleMapRoot): String {
    val hsr = root.root
    return if (hsr is IncludedHeadersRoot && !hsr.isRecursive)
      SERIALIZED_NON_RECURSIVE_FILE_NAME else SERIALIZED_FILE_NAME
  }

}
