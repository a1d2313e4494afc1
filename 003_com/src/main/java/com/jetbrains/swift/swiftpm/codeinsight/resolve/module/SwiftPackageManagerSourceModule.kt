package com.jetbrains.swift.swiftpm.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.SwiftBridgingSymbols
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.module.buildBridgingSymbols
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import com.jetbrains.swift.symbols.SwiftModuleSymbol

/**
 * The source module of one Swift package target: the Swift files of the target's resolve configuration under the
 * target's module name, with the C target headers bridged into it. Its dependencies are the source modules of the
 * targets it depends on (their configurations for the same SDK).
 */
class SwiftPackageManagerSourceModule(
  override val configuration: OCResolveConfiguration,
  val targetId: SwiftPackageManagerTargetId,
  val targetInfo: SwiftPackageManifest.Target,
  val manifest: VirtualFile,
  val sdk: AppleSdkBase,
  val arch: ArchitectureValue,
  override val bridgingHeaders: List<VirtualFile>,
) : SwiftSourceModule {
  override val name: QualifiedName = QualifiedName.of(targetId.moduleName)

  override val files: List<VirtualFile>
    get() = configuration.sources.filter { it.extension == "swift" }

  override val dependencies: Sequence<SwiftSourceModule>
    get() {
      val project = configuration.project
      val moduleManager = SwiftModuleManager.getInstance(project)
      return SwiftPackageManagerWorkspace.getInstance(project).getDirectTargetDependencies(targetId).asSequence()
        .mapNotNull { SwiftPackageManagerResolveConfigurationHelper.getResolveConfiguration(project, it, sdk) }
        .mapNotNull { moduleManager.cacheFor(it).sourceModule }
    }

  // One symbol per module, as SwiftConfigurationSourceModule's: completion drops a module met twice by identity.
  private val symbol by lazy {
    val root = SwiftPackageManagerWorkspace.getInstance(configuration.project).state?.targetSourceRoots?.get(targetId)
      ?.let { VfsUtil.findFileByIoFile(it, false) }
      ?.let { PsiManager.getInstance(configuration.project).findDirectory(it) }
    SwiftPackageManagerSourceModuleSymbol(root, name, configuration)
  }

  override fun getSymbol(project: Project): SwiftModuleSymbol = symbol

  override fun buildBridgingSymbols(): SwiftBridgingSymbols = buildBridgingSymbols(this, emptyList())

  override fun equals(other: Any?): Boolean =
    other is SwiftPackageManagerSourceModule && other.configuration == configuration && other.targetId == targetId

  override fun hashCode(): Int = 31 * configuration.hashCode() + targetId.hashCode()

  override fun toString(): String = "SwiftPackageManagerSourceModule($name)"
}
