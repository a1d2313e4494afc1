package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols

/**
 * A module made of the project's own Swift sources: the files of one resolve configuration (a target, a package
 * target), with the Objective-C headers bridged into it.
 */
interface SwiftSourceModule : SwiftModule {
  val configuration: OCResolveConfiguration

  /** Objective-C headers whose declarations the module's Swift code sees (bridging and umbrella headers). */
  val bridgingHeaders: List<VirtualFile>

  /** The source modules this one depends on directly (other targets of the project); walked by ModuleDependenciesCache. */
  val dependencies: Sequence<SwiftSourceModule>
    get() = emptySequence()

  /**
   * The Objective-C interface header the module's build generates (`Module/Module-Swift.h`, by the name an include
   * gives); null where the build makes none.
   */
  fun getSwiftInterfaceHeader(name: String): VirtualFile? = null

  /** The Objective-C symbols of [bridgingHeaders], as seen from Swift, with the headers they came from. */
  fun buildBridgingSymbols(): SwiftBridgingSymbols
}
