/*
 * Everything comes from the one configuration: the name is fixed at construction, files are
 * filtered again on each read, and equality and hashing rest on the configuration alone.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.module.buildBridgingSymbols
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftSourceModuleSymbol

/**
 * The source module of a test configuration: its Swift files, under the name the mock module manager gives the
 * configuration (its display name). Test configurations have no bridging headers.
 */
class SwiftMockSourceModule(override val configuration: OCResolveConfiguration) : SwiftSourceModule {
  /**
   * Read once, so a later display-name change is not seen.
   */
  override val name: QualifiedName = QualifiedName.of(configuration.displayName)

  /**
   * Recomputed per read; a file with no extension is dropped.
   */
  override val files: List<VirtualFile>
    get() = configuration.sources.filter { it.extension == "swift" }

  override val bridgingHeaders: List<VirtualFile>
    get() = emptyList()

  /**
   * Builds a new symbol on each call.
   */
  override fun getSymbol(project: Project): SwiftModuleSymbol = SwiftSourceModuleSymbol(name, configuration)

  /**
   * With bridgingHeaders empty, the shared builder keeps no headers and returns
   * SwiftBridgingSymbols.EMPTY.
   */
  override fun buildBridgingSymbols(): SwiftBridgingSymbols = buildBridgingSymbols(this, emptyList())

  override fun equals(other: Any?): Boolean =
    other is SwiftMockSourceModule && other.configuration == configuration

  override fun hashCode(): Int = configuration.hashCode()

  override fun toString(): String = "SwiftMockSourceModule($name)"
}
