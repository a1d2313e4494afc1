/*
 * Base for custom include-path providers. It makes them available only for resolve configurations
 * that the Swift package workspace recognizes as Swift package ones, and leaves the remaining
 * provider members to subclasses.
 */
package com.jetbrains.swift.swiftpm.sourcekit

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCustomIncludePathProvider
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

abstract class SwiftPackageCustomIncludePathProvider : SwiftCustomIncludePathProvider {
  override fun isAvailable(configuration: OCResolveConfiguration): Boolean {
    return SwiftPackageManagerWorkspace.isSwiftPackageConfiguration(configuration)
  }
}
