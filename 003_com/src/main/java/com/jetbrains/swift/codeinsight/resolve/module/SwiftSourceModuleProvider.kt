package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * Supplies the Swift source module of a resolve configuration (a Swift package target, an Xcode target, ...). The
 * first provider that answers non-null wins.
 */
interface SwiftSourceModuleProvider {
  fun createSourceModule(configuration: OCResolveConfiguration): SwiftSourceModule?

  /** Source modules [sourceModule] depends on beyond its own [SwiftSourceModule.dependencies]; none by default. */
  fun getAdditionalDependencies(sourceModule: SwiftSourceModule): Sequence<SwiftSourceModule> = emptySequence()

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<SwiftSourceModuleProvider> = ExtensionPointName.create("cidr.lang.swiftSourceModuleProvider")
  }
}
