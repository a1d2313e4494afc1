/*
 * Turns a resolve configuration for a Swift package into the matching Swift source module. It
 * reads the shared workspace state and the target id stored in the configuration, then picks a
 * kind of module: manifest targets become manifest modules and system targets become module-map
 * modules. Other targets are first tried as C targets, either through a module map or through
 * their headers, and fall back to a plain Swift source module. Every lookup that fails yields
 * null, and some of them also log a warning.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.module

import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SourcekitModuleId
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModuleProvider
import com.jetbrains.swift.module.OCResolveConfigurationSdkInfoExtractor
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog.LOG
import com.jetbrains.swift.swiftpm.SwiftPackageManagerTargetId
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.codeinsight.resolve.c.SwiftCHeaderConverter
import com.jetbrains.swift.swiftpm.codeinsight.resolve.c.SwiftPackageManagerCTargetModule
import com.jetbrains.swift.swiftpm.codeinsight.resolve.manifest.SwiftPackageManagerManifestModule
import com.jetbrains.swift.swiftpm.codeinsight.resolve.modulemap.SwiftPackageManagerModuleMapModulesCollector
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import java.io.File

class SwiftPackageManagerSourceModuleProvider : SwiftSourceModuleProvider {
  override fun createSourceModule(configuration: OCResolveConfiguration): SwiftSourceModule? {
    // Configurations that are not Swift package configurations return null before any workspace
    // lookup.
    if (!SwiftPackageManagerWorkspace.isSwiftPackageConfiguration(configuration)) return null

    val project = configuration.project
    val workspace = SwiftPackageManagerWorkspace.getInstance(project)

    // Without loaded workspace state, no target data exists, so no module can be built.
    val state = workspace.state ?: return null

    val uniqueId = configuration.uniqueId
    // The target id is parsed from the configuration's unique id; an unknown id is logged only at
    // debug level.
    val targetId = SwiftPackageManagerResolveConfigurationHelper.targetId(uniqueId) ?: run {
      if (LOG.isDebugEnabled) {
        LOG.debug("Target not found for configuration ${configuration.uniqueId}")
      }
      return null
    }
    val moduleName = targetId.moduleName

    // Branch order matters: the manifest check runs before the system-target check, and every
    // other target falls into the C-target-then-Swift path.
    return when {
      targetId.isManifest -> {
        SwiftPackageManagerManifestModule(configuration)
      }
      targetId in state.systemTargetsIds -> {
        val systemModule = getSystemTargetModule(state, configuration, targetId)
        if (systemModule == null) {
          LOG.warn("Module map not found for system module $moduleName")
        }
        systemModule
      }
      else -> {
        // A null from the C-target path covers several cases: no module map and no headers, no
        // readable headers, or a failed header conversion. In each case the target is retried as
        // an ordinary Swift source module without bridging headers.
        getCTargetModule(state, configuration, targetId, workspace.allIncludeDirs) ?:
        createSourceModule(state, configuration, targetId)
      }
    }
  }

  /**
   * Returns null when the target is missing from state, when its manifest is not in the virtual
   * file system, or when the SDK or architecture cannot be extracted. `bridgingHeaders` is empty
   * unless the Objective-C path supplies it.
   */
  private fun createSourceModule(
    state: SwiftPackageManagerWorkspace.State,
    configuration: OCResolveConfiguration,
    targetId: SwiftPackageManagerTargetId,
    bridgingHeaders: List<VirtualFile> = emptyList(),
  ): SwiftPackageManagerSourceModule? {
    val moduleName = targetId.moduleName

    val target = state.targets[targetId] ?: run {
      LOG.warn("Build target not found for module $moduleName")
      return null
    }

    // The `false` refresh flag means only files already known to the virtual file system are
    // found. A miss marks all external projects dirty.
    val manifest = VfsUtil.findFileByIoFile(target.manifest, false) ?: run {
      LOG.warn("Manifest not found for module $moduleName")
      ExternalProjectsManager.getInstance(configuration.project).externalProjectsWatcher.markDirtyAllExternalProjects()
      return null
    }

    val sdk = OCResolveConfigurationSdkInfoExtractor.getSdk(configuration)
    val arch = OCResolveConfigurationSdkInfoExtractor.getArchitecture(configuration)
    // Both the SDK and the architecture are required; if either is missing, no module is built.
    if (sdk == null || arch == null) return null

    return SwiftPackageManagerSourceModule(configuration, targetId, target.targetInfo, manifest, sdk, arch, bridgingHeaders)
  }

  private fun getSystemTargetModule(
    state: SwiftPackageManagerWorkspace.State,
    configuration: OCResolveConfiguration,
    targetId: SwiftPackageManagerTargetId,
  ): SwiftSourceModule? {
    val path = state.targetSourceRoots[targetId]

    // The module map is expected directly inside the target's source root, under this fixed file
    // name.
    val moduleMapFile = File(path, "module.modulemap")
    if (!moduleMapFile.exists()) return null

    val moduleName = targetId.moduleName
    val moduleMapModulesCollector = SwiftPackageManagerModuleMapModulesCollector()
    return moduleMapModulesCollector.getModuleMapModule(configuration, moduleName, moduleMapFile)
  }

  private fun getCTargetModule(
    state: SwiftPackageManagerWorkspace.State,
    configuration: OCResolveConfiguration,
    targetId: SwiftPackageManagerTargetId,
    includeDirs: List<File>
  ): SwiftSourceModule? {
    val targetName = targetId.targetName
    val moduleName = targetId.moduleName

    // Module maps are keyed by target name, but headers are keyed by the full target id.
    val moduleMap = state.cTargetsModuleMaps[targetName]
    if (moduleMap != null && moduleMap.exists()) {
      //TODO: clang importer support
      val moduleMapModulesCollector = SwiftPackageManagerModuleMapModulesCollector()
      return moduleMapModulesCollector.getModuleMapModule(configuration, moduleName, moduleMap)
    }

    val headers = state.cTargetsHeaders[targetId]
    // A missing or empty header list returns null, so the caller falls back to a plain Swift
    // module.
    if (headers.isNullOrEmpty()) return null

    // With Objective-C settings enabled, the headers act as bridging headers of a Swift source
    // module. Otherwise only the first header is converted into a C target module, using the
    // workspace include directories.
    return if (OCLanguage.enableObjectiveCSettings()) {
      val bridgingHeaders = headers.mapNotNull { file ->
        VfsUtil.findFileByIoFile(file, false)
      }
      // Headers that the virtual file system cannot find are dropped; if none remain, the result
      // is null.
      if (bridgingHeaders.isEmpty()) return null

      createSourceModule(state, configuration, targetId, bridgingHeaders)
    }
    else {
      val moduleQN = QualifiedName.of(moduleName)
      val moduleId = SourcekitModuleId(configuration, moduleQN)
      val header = headers.first()

      val root = SwiftCHeaderConverter.readSwiftHeader(header, moduleId, includeDirs) ?: return null

      SwiftPackageManagerCTargetModule(configuration, moduleQN, root)
    }
  }
}
