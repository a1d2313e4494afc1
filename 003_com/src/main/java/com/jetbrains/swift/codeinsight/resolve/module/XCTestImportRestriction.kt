package com.jetbrains.swift.codeinsight.resolve.module

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.lang.SwiftNames

/**
 * XCTest may be imported only by test code: a build system says which of its configurations build test targets
 * ([isTestTarget]); importing XCTest elsewhere is prohibited. A configuration the build system does not know
 * (null) is left alone.
 */
abstract class XCTestImportRestriction : SwiftLibraryModuleImportRestriction {
  /** Whether [configuration] builds a test target; null when this build system does not know the configuration. */
  abstract fun isTestTarget(configuration: OCResolveConfiguration): Boolean?

  override fun isImportProhibited(configuration: OCResolveConfiguration, moduleName: QualifiedName): Boolean =
    moduleName == SwiftNames.XCTEST && isTestTarget(configuration) == false
}
