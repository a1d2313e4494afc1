package com.jetbrains.swift.swiftpm.codeinsight.resolve.c

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.resolve.module.SourcekitModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContent
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import java.io.File

/** Turns a C target's header into its Swift interface, as SourceKit generates it. */
object SwiftCHeaderConverter {
  /**
   * The Swift interface of [header] as module [moduleId] (the include folders given to the compiler), as a module
   * file; null when SourceKit is not loaded or gives no text.
   */
  @JvmStatic
  fun readSwiftHeader(header: File, moduleId: SourcekitModuleId, includeDirs: List<File>): VirtualFile? {
    val sourceKit = SourceKitServiceManager.getInstance().sourceKit ?: return null
    val args = includeDirs.flatMap { listOf("-I", it.path) }
    val text = sourceKit.getHeaderText(header.path, moduleId.name, args)?.takeIf { it.isNotBlank() } ?: return null
    return SwiftLibraryModuleFile.convertToVirtualFiles(moduleId, SwiftModuleContent.create(text)).firstOrNull()
  }
}
