/*
 * Declares an extension point whose implementations receive a project and an
 * OCRootsSynchronizer.RootsInfo to post-process and return nothing. They are looked up through
 * EP_NAME.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer

interface XcodeRootsInfoPostProcessor {
  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<XcodeRootsInfoPostProcessor>("appcode.rootsInfoPostProcessor")
  }

  fun postProcess(project: Project, info: OCRootsSynchronizer.RootsInfo)
}
