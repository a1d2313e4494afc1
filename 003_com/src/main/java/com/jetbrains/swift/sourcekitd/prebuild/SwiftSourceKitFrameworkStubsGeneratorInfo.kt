/*
 * Info for a directory of generated framework stubs, exposed to compilation as framework search
 * paths.
 */
package com.jetbrains.swift.sourcekitd.prebuild

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.io.File

class SwiftSourceKitFrameworkStubsGeneratorInfo(
  val configuration: OCResolveConfiguration,
  val generatedStubsDir: File
) : SourceKitDataGeneratorInfo {
  /**
   * -Xcc hands the first -F path to the Clang importer, and the Swift compiler reads the second -F
   * itself.
   */
  override fun getCompileArguments(): List<String> =
    listOf("-Xcc", "-F${generatedStubsDir}", "-F${generatedStubsDir}")
}
