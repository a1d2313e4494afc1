/*
 * Works out which module names a file belongs to, and which SwiftModule a Swift file maps to in a
 * module cache. Each lookup first checks the test-only overrides from a mock module manager, then
 * library module file helpers, and only then goes through resolve configurations. The
 * per-configuration getModuleName tries these in order: the configuration's own sources, Swift
 * library files, the cached source module's files, and then, for C-family files only, bridging
 * headers and module maps. getAllModuleNames collects that per-configuration result over every
 * configuration, so duplicate names collapse into one set entry.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.OCFileType
import com.jetbrains.cidr.lang.OCLanguageUtils
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContextUtil
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.mock.SwiftMockModuleManager
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

object SwiftModuleUtil {
  @JvmStatic
  fun isSwiftModule(file: VirtualFile?): Boolean {
    // True only for an IO-cache library module file whose module name equals
    // SwiftNames.SWIFT_MODULE.
    val helper = SwiftLibraryModuleFileHelper.forIoCacheLibraryModuleFile(file)
    return helper != null && helper.moduleName == SwiftNames.SWIFT_MODULE
  }

  @JvmStatic
  fun isModuleFile(file: VirtualFile?): Boolean =
    file is SwiftModuleFile || (file != null && com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache.getInstance().isInCache(file))

  @JvmStatic
  fun getModulePresentableText(virtualFile: VirtualFile): String = virtualFile.name

  fun getModuleName(file: VirtualFile?, project: Project): QualifiedName? {
    if (file == null) {
      return null
    }

    // Lets a cancelled read action stop before the lookups below.
    ProgressManager.checkCanceled()
    // An override set can hold several names, but here only its first element is returned.
    getModuleNameOverride(file, project)?.let { return it.first() }
    // Library files give only the leftmost part of their qualified module name, while the
    // per-configuration path returns the full name.
    SwiftLibraryModuleFileHelper.forLibraryModuleFile(file)?.let { return it.moduleName.leftmostModuleName }

    val configuration = SwiftConfigurationUtil.getActiveConfiguration(file, project) ?: return null
    return getModuleName(file, configuration)
  }

  fun getAllModuleNames(file: PsiFile): Set<QualifiedName> {
    ProgressManager.checkCanceled()
    val virtualFile = SwiftPsiUtil.findVirtualFile(file) ?: return emptySet()
    val project = file.project

    // Unlike the single-name lookup, the whole override set is returned.
    getModuleNameOverride(virtualFile, project)?.let { return it.toSet() }

    // Files that support OC resolve use every workspace configuration, while other Swift files use
    // the build configurations of their inclusion contexts.
    if (OCLanguageUtils.supportsResolve(file)) {
      val configurations = OCWorkspace.getInstance(project).getConfigurationsForFile(virtualFile)
      return getAllModuleNames(virtualFile, configurations, project)
    } else if (file is SwiftFile) {
      // A Swift library file needs no configuration, and its full qualified module name is the
      // only entry.
      SwiftLibraryModuleFileHelper.forLibraryModuleFile(virtualFile)?.let { return setOf(it.moduleName) }
      val inclusionContexts = OCInclusionContextUtil.getAllBuildConfigurationsForFile(file, null)
      return getAllModuleNames(virtualFile, inclusionContexts, project)
    }
    return emptySet()
  }

  fun getModuleName(file: VirtualFile, configuration: OCResolveConfiguration): QualifiedName? {
    val project = configuration.project
    // A file compiled by this configuration belongs to its product module, and a missing product
    // module name gives no name at all.
    if (configuration.hasSourceFile(file)) {
      val moduleName = SwiftModuleManager.getInstance(project).getProductModuleName(configuration) ?: return null
      return QualifiedName.of(moduleName)
    }
    val fileTypeManager = FileTypeRegistry.getInstance()

    if (fileTypeManager.isFileOfType(file, SwiftFileType.INSTANCE)) {
      val libraryFileHelper = SwiftLibraryModuleFileHelper.forLibraryModuleFile(file)
      if (libraryFileHelper != null) {
        return libraryFileHelper.moduleName
      }
    }

    val sourceModule = SwiftModuleManager.cacheForConfiguration(configuration).sourceModule

    // Comparing with true treats a null source module as "not contained".
    if (sourceModule?.files?.contains(file) == true) {
      return sourceModule.name
    }

    // From here on, only OC-type files or files whose PSI supports OC resolve go on, so bridging
    // header and module map lookups never see other file types.
    if (!fileTypeManager.isFileOfType(file, OCFileType.INSTANCE) && !OCLanguageUtils.supportsResolve(PsiManager.getInstance(project).findFile(file))) {
      return null
    }

    if (sourceModule?.bridgingHeaders?.contains(file) == true) {
      return sourceModule.name
    }

    // The module map lookup is the last fallback, and null means the file belongs to no module.
    val module = ModuleMapManager.getInstance(project).findModule(file, configuration)
    return module?.moduleName
  }

  private fun getAllModuleNames(
    file: VirtualFile,
    configurations: Collection<OCResolveConfiguration>,
    project: Project
  ): Set<QualifiedName> {
    // With no configurations, the active configuration is used instead, and setOfNotNull yields an
    // empty set when it gives no name.
    if (configurations.isEmpty()) {
      val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(file, project) ?: return emptySet()
      return setOfNotNull(getModuleName(file, configuration))
    }
    return configurations.asSequence().mapNotNull { getModuleName(file, it) }.toSet()
  }

  private fun getModuleNameOverride(file: VirtualFile, project: Project): Set<QualifiedName>? {
    // Overrides exist only in unit test mode and only when the project's module manager is the
    // mock one.
    if (!ApplicationManager.getApplication().isUnitTestMode) return null
    val moduleManager = SwiftModuleManager.getInstance(project) as? SwiftMockModuleManager ?: return null
    return moduleManager.getModuleNameOverrides(file)
  }

  /**
   * The default argument resolves the active configuration at call time, and without one there is
   * no module.
   */
  fun getModuleForSwiftFile(file: SwiftFile, configuration: OCResolveConfiguration? = SwiftConfigurationUtil.getActiveConfiguration(file)): SwiftModule? {
    if (configuration == null) return null
    return getModuleForSwiftFile(file, SwiftModuleManager.cacheForConfiguration(configuration))
  }

  fun getModuleForSwiftFile(file: PsiFile, swiftModuleCache: SwiftModuleManager.Cache): SwiftModule? {
    val virtualFile = SwiftPsiUtil.findVirtualFile(file) ?: return null

    getModuleNameOverride(virtualFile, file.project)?.let { return swiftModuleCache.getModule(it.first()) }

    // Files that are not IO-cache library module files belong to the cache's source module, while
    // library files are looked up by their module name.
    val helper = SwiftLibraryModuleFileHelper.forIoCacheLibraryModuleFile(virtualFile) ?: return swiftModuleCache.sourceModule
    return swiftModuleCache.getModule(helper.moduleName)
  }
}
