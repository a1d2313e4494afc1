package com.jetbrains.swift.swiftpm.codeinsight.resolve.c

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
 * A C target of a package where Objective-C is not available: its module is the Swift interface of the target's
 * header ([root], converted by [SwiftCHeaderConverter]), so Swift targets that import it see the C declarations.
 */
class SwiftPackageManagerCTargetModule(
  override val configuration: OCResolveConfiguration,
  override val name: QualifiedName,
  val root: VirtualFile,
) : SwiftSourceModule {
  override val files: List<VirtualFile>
    get() = listOf(root)

  override val bridgingHeaders: List<VirtualFile>
    get() = emptyList()

  override fun getSymbol(project: Project): SwiftModuleSymbol = SwiftSourceModuleSymbol(name, configuration)

  override fun buildBridgingSymbols(): SwiftBridgingSymbols = buildBridgingSymbols(this, emptyList())

  override fun equals(other: Any?): Boolean =
    other is SwiftPackageManagerCTargetModule && other.configuration == configuration && other.name == name

  override fun hashCode(): Int = 31 * configuration.hashCode() + name.hashCode()

  override fun toString(): String = "SwiftPackageManagerCTargetModule($name)"
}
