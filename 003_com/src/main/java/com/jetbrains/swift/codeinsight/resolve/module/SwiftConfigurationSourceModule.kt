package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.impl.SwiftSourceModuleSymbol

/**
 * The source module of a resolve configuration that no build system describes (a plain folder of Swift files): the
 * configuration's Swift sources, under the module name the module manager gives it, with the configuration's
 * Objective-C headers as bridging headers.
 */
class SwiftConfigurationSourceModule(
  override val configuration: OCResolveConfiguration,
  override val name: QualifiedName,
) : SwiftSourceModule {
  override val files: List<VirtualFile>
    get() = configuration.sources.filter { it.extension == "swift" }

  override val bridgingHeaders: List<VirtualFile>
    get() = configuration.sources.filter { it.extension == "h" }

  // One symbol per module: the module cache also holds it under the empty name of symbol building, and completion
  // drops a symbol met twice by identity.
  private val symbol by lazy { SwiftSourceModuleSymbol(name, configuration) }

  override fun getSymbol(project: Project): SwiftModuleSymbol = symbol

  override fun buildBridgingSymbols(): SwiftBridgingSymbols = buildBridgingSymbols(this, emptyList())

  override fun equals(other: Any?): Boolean =
    other is SwiftConfigurationSourceModule && other.configuration == configuration && other.name == name

  override fun hashCode(): Int = 31 * configuration.hashCode() + name.hashCode()

  override fun toString(): String = "SwiftConfigurationSourceModule($name)"
}

/**
 * Gives every configuration with Swift sources a [SwiftConfigurationSourceModule]; registered after the build
 * system providers (Swift packages, Xcode targets), so it answers only for configurations they leave out.
 */
class SwiftConfigurationSourceModuleProvider : SwiftSourceModuleProvider {
  override fun createSourceModule(configuration: OCResolveConfiguration): SwiftSourceModule? {
    if (configuration.sources.none { it.extension == "swift" }) return null
    val moduleName = SwiftModuleManager.getInstance(configuration.project).getProductModuleName(configuration)
                     ?: return null
    return SwiftConfigurationSourceModule(configuration, QualifiedName.of(moduleName))
  }
}
