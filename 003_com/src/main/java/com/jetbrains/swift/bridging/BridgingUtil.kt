/*
 * Resolves an include of the form Module/Header to the Swift interface header of the named Swift
 * source module under the given resolve configuration, or returns null when it can't.
 */
package com.jetbrains.swift.bridging

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCIncludeHelpers
import com.jetbrains.cidr.lang.modulemap.ModuleMapLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager

object BridgingUtil {
  @JvmStatic
  fun resolveSwiftInterfaceHeaderByInclude(
    headerName: String,
    configuration: OCResolveConfiguration
  ): VirtualFile? {
    val name = OCIncludeHelpers.adjustHeaderName(headerName)
    // Limit 3 keeps a third part, so only exactly two parts pass: "Kit/Kit-Swift.h" gives [Kit,
    // Kit-Swift.h], while "a/b/c.h" and a bare "c.h" are rejected.
    val parts = name.split('/', limit = 3)
    if (parts.size != 2) {
      return null
    }
    val moduleName = parts[0]
    if (moduleName.isEmpty() || moduleName == "..") return null

    if (moduleName.contains(".")) {
      ModuleMapLog.LOG.error("Invalid header name: `$headerName` with module name `$moduleName`")
      return null
    }

    val module = SwiftModuleManager.cacheForConfiguration(configuration).getSourceModule(QualifiedName.of(moduleName))
                 ?: return null

    return module.getSwiftInterfaceHeader(name)
  }
}
