package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.swift.languageKind.SwiftLanguageKind
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotesManagerImpl
import java.io.File
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace

/**
 * The module manager of a running project: source modules are the ones the [SwiftSourceModuleProvider]s make for
 * the workspace's configurations (a module imported by name is the source module of the configuration that
 * builds it), library modules are read through SourceKit ([SourceKitLibraryModuleManager]).
 */
class SwiftModuleManagerImpl(project: Project) : SwiftModuleManagerBase(project) {

  override fun createSourceModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): SwiftSourceModule? {
    // The empty name stands for the configuration's own module (the source module items of symbol building carry it).
    cacheFor(configuration).sourceModule?.let { if (it.name == moduleName || moduleName.toString().isEmpty()) return it }
    for (other in OCWorkspace.getInstance(project).configurations) {
      if (other == configuration) continue
      val module = cacheFor(other).sourceModule ?: continue
      if (module.name == moduleName) return module
    }
    return null
  }

  /**
   * The toolchain's modules of the configuration's platform (lib/swift/<platform>, e.g. the standard library's
   * Swift.swiftmodule), then the folders of the `-I` switches of the configuration's Swift compiler settings (e.g. a
   * package manifest's PackageDescription folder): the loading activity reads the modules found there.
   */
  override fun getAdditionalSwiftIncludePaths(configuration: OCResolveConfiguration): List<SwiftIncludePath> {
    val platform = SdkInfoManager.getSdkInfoOf(configuration)?.platform ?: return emptyList()
    val dir = File(SwiftApinotesManagerImpl.swiftLibDir, platform)
    val switches = configuration.getCompilerSettings(SwiftLanguageKind).compilerSwitches
    val includes = switches.filterOptions { name, value -> name == "-I" && value != null }.chunked(2) { File(it[1]) }
    return (listOf(dir) + includes).filter { it.isDirectory }.map { SwiftIncludePath(it, false) }
  }

  /**
   * SourceKit is asked outside read actions only (the loading activity reads the imported modules); under a read action
   * (resolve) only a module already read is found.
   */
  override fun createLibraryModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): SwiftLibraryModule? {
    val manager = SourceKitLibraryModuleManager.getService(project)
    return if (ApplicationManager.getApplication().isReadAccessAllowed) manager.readExistingModule(moduleName, configuration)
    else manager.readModule(moduleName, configuration)
  }

  /**
   * The module name the configuration's product has: the configuration's name made into a Swift identifier
   * (characters other than letters, digits and '_' become '_', a leading digit gets a '_' before it).
   */
  override fun getProductModuleName(configuration: OCResolveConfiguration): String? {
    val name = configuration.name.ifEmpty { project.name }
    val identifier = name.map { if (it.isLetterOrDigit() || it == '_') it else '_' }.joinToString("")
    return if (identifier.firstOrNull()?.isDigit() == true) "_$identifier" else identifier
  }
}
