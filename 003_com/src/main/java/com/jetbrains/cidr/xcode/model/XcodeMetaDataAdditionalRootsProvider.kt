/*
 * Declares an extension point whose implementations return a list of additional root files or
 * directories for a given project; they are looked up through EP_NAME.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.io.File

interface XcodeMetaDataAdditionalRootsProvider {

  fun getRoots(project: Project): List<File>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<XcodeMetaDataAdditionalRootsProvider> =
      ExtensionPointName.create<XcodeMetaDataAdditionalRootsProvider>("appcode.additionalRootsProvider")
  }
}
