/*
 * Pairs a Swift module with its resolve configuration, the input to buildModuleBundle.
 */
package com.jetbrains.swift.codeinsight.resolve.fileCache

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule

data class ModuleAndConfiguration(val module: SwiftModule, val configuration: OCResolveConfiguration)
