/*
 * Gives a module folder an ID based on its Xcode-relative path when XcodeModuleMaps knows one, and
 * otherwise falls back to the base ID.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.modulemap.XcodeModuleMaps

class AppCodeSwiftModuleFolderIdService : SwiftModuleFolderIdService() {
  override fun getId(virtualFile: VirtualFile): String {
    return XcodeModuleMaps.getInstance().getXcodeRelativePath(virtualFile)?.toString() ?: super.getId(virtualFile)
  }
}
