/*
 * Pulls a display name and an optional Apple file type out of a project model object, for use by
 * the project view.
 */
package com.jetbrains.cidr.projectView

import com.jetbrains.cidr.xcode.frameworks.AppleFileType
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager
import com.jetbrains.cidr.xcode.model.PBXProjectFile
import com.jetbrains.cidr.xcode.model.PBXReference
import com.jetbrains.cidr.xcode.model.XCWorkspaceItem
import org.jetbrains.annotations.Nls

/**
 * The private constructor means instances come only from getNameAndType.
 */
class NameAndType private constructor(@Nls val name: String?, val fileType: AppleFileType?) {

  companion object {
    /**
     * Project files get no type. Workspace items get a type looked up from their name. Any other
     * object throws IllegalArgumentException.
     */
    @JvmStatic
    fun getNameAndType(o: Any): NameAndType =
      when (o) {
        is PBXReference -> NameAndType(o.displayName, o.fileType)
        is PBXProjectFile -> NameAndType(o.name, null)
        is XCWorkspaceItem -> NameAndType(o.name, AppleFileTypeManager.getInstance().findFileTypeByFilename(o.name))
        else -> throw IllegalArgumentException(o.toString())
      }
  }
}
