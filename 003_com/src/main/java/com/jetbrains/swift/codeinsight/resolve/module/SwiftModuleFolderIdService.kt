package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile

/**
 * An open application service: subclasses may override getId to derive ids some other way than the
 * default path.
 */
open class SwiftModuleFolderIdService {
  companion object {
    fun getInstance(): SwiftModuleFolderIdService =
      service<SwiftModuleFolderIdService>()
  }

  /**
   * Returns the id of the module folder; by default this is its path.
   */
  open fun getId(virtualFile: VirtualFile): String {
    return virtualFile.getPath()
  }
}
