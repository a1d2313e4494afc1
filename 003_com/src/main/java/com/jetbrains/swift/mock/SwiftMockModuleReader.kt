/*
 * Answers every module read with a mock module built from the requested name alone, ignoring the
 * configuration, and reports zero reads.
 */
package com.jetbrains.swift.mock

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SourcekitModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContent
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleReader

class SwiftMockModuleReader : SwiftModuleReader {
  override fun readModule(configuration: OCResolveConfiguration, moduleInfo: SourcekitModuleId): SwiftModuleContent =
    SwiftMockModule.create(moduleInfo.name)

  override fun getReadModulesCount() = 0
}
