package com.jetbrains.swift.bridging

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * The generated Objective-C interface header of a Swift module (`App/App-Swift.h`) that an include or a module import
 * names, as the configuration's source module gives it.
 */
object SwiftBridgeHeaderProvider {
  @JvmStatic
  fun getBridgeHeaderFile(headerName: String, configuration: OCResolveConfiguration): VirtualFile? =
    BridgingUtil.resolveSwiftInterfaceHeaderByInclude(headerName, configuration)
}
