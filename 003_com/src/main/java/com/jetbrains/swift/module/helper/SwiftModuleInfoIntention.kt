/*
 * Implements an internal-only intention that, on a Swift import declaration, builds a plain-text
 * report about the imported module and opens it in an editor tab. From the import, invoke goes
 * through getInfo, which resolves the active configuration. getInfo then looks up the module map
 * symbol and the SourceKit module id and locates the declaring module map file. Finally,
 * buildModuleInfo renders everything, walking transitive dependencies through processDependencies.
 * Any piece that cannot be resolved becomes a line of text instead of an error, so the report
 * always opens.
 */
package com.jetbrains.swift.module.helper

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.application
import com.jetbrains.cidr.lang.modulemap.ModuleMapUtil
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapWalker
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.codeinsight.resolve.SwiftConfigurationUtil
import com.jetbrains.swift.codeinsight.resolve.module.SourceKitLibraryModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import com.jetbrains.swift.codeinsight.resolve.reference.moduleWithNonExplicitSubmodules
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftImportDeclaration

@Suppress("UnstableApiUsage")
class SwiftModuleInfoIntention : SwiftIntentionAction<SwiftImportDeclaration>("intention.swift.module.info") {
  /**
   * Throwing ExtensionNotApplicableException from the constructor makes the platform drop this
   * extension outside internal mode, so ordinary users never see the intention.
   */
  init {
    if (!application.isInternal) {
      throw ExtensionNotApplicableException.create()
    }
  }

  /**
   * The preview is empty because invoking only opens a new editor tab and leaves the source file
   * unchanged.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  /**
   * With strict set to true the element itself is skipped, so the nearest enclosing import
   * declaration above the caret is the target.
   */
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftImportDeclaration? {
    return PsiTreeUtil.getParentOfType(element, SwiftImportDeclaration::class.java, true)
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftImportDeclaration) {
    // getInfo returns a result for every input, so this step needs no null handling.
    val (qname, info) = getInfo(target, project)
    // The tab title is the qualified name's string form with a ".moduleInfo" suffix.
    val infoFile = ModuleInfoFile("$qname.moduleInfo", info)
    FileEditorManager.getInstance(project).openFile(infoFile, true)
  }

  private data class Info(val qname: QualifiedName, val info: String)

  private fun getInfo(target: SwiftImportDeclaration, project: Project): Info {
    /**
     * Each early return keeps whatever name is known and explains which prerequisite failed; later
     * steps need the qualified name, the Swift file and the configuration in that order.
     */
    val qname = target.importPath?.qualifiedName ?: return Info(QualifiedName.of("<Unknown>"), "target is not resolved, qualified name is unknown")
    val swiftFile = target.containingFile as? SwiftFile ?: return Info(qname, "target file is not a Swift file, aborting")
    val configuration = SwiftConfigurationUtil.getActiveConfiguration(swiftFile) ?: return Info(qname, "configuration for the file is unknown")
    val moduleMapCache = ModuleMapManager.getInstance(project).cacheFor(configuration)
    /**
     * Both lookups may yield null; buildModuleInfo reports each absence separately rather than
     * aborting.
     */
    val module = moduleMapCache.findModule(qname)
    val moduleInfo = SourceKitLibraryModuleManager.getService(project).getModuleInfo(qname, configuration)
    val moduleMapPath = findModuleMap(module, configuration, moduleMapCache)
    return Info(qname, buildModuleInfo(qname, module, moduleMapPath, moduleInfo, configuration))
  }

  private fun findModuleMap(module: ModuleMapSymbol?, configuration: OCResolveConfiguration,
                            moduleMapCache: ModuleMapManager.Cache): String? {
    if (module == null) return null
    // The module's root module is matched against the declared modules, so a submodule is found
    // through the map of its top-level module.
    val rootModule = module.rootModule
    // Roots are scanned in cache order and the first root declaring the module wins; the result is
    // null if none does.
    for (moduleMapRoot in moduleMapCache.moduleMapRoots) {
      val root = moduleMapRoot.root
      // Roots whose declared modules cannot be computed are skipped rather than ending the search.
      val declaredModules = ModuleMapUtil.getDeclaredModules(root, configuration) ?: continue
      if (rootModule in declaredModules.modules) {
        return ModuleMapUtil.getModuleMapVirtualFile(root)?.path
      }
    }
    return null
  }

  /**
   * The content lives only in memory as a light virtual file, so the report is never written to
   * disk.
   */
  private class ModuleInfoFile(name: String, content: String) : LightVirtualFile(name, PlainTextFileType.INSTANCE, content)

  private fun buildModuleInfo(moduleName: QualifiedName, module: ModuleMapSymbol?, moduleMapPath: String?,
                              moduleInfo: SwiftModuleId?, configuration: OCResolveConfiguration): String {
    /**
     * Sections are separated by blank lines, and a missing module id or module symbol is replaced
     * by a one-line note.
     */
    val builder = StringBuilder()
    builder.appendLine("Module: $moduleName")
    builder.appendLine("Configuration: $configuration")
    builder.appendLine()
    if (moduleInfo != null) {
      builder.appendLine("SdkInfo: ${moduleInfo.sdkInfo}")
      builder.appendLine("Container ID: ${moduleInfo.container.containerId}")
      builder.appendLine()
    } else {
      builder.appendLine("Module id is missing")
      builder.appendLine()
    }
    if (module != null) {
      builder.appendLine("Module map: $moduleMapPath")
      // A missing umbrella directory or header renders as the text "null" through the safe call
      // inside the template.
      builder.appendLine("Umbrella dir: ${module.umbrellaDirVirtualFile?.path}")
      builder.appendLine("Umbrella header: ${module.umbrellaHeaderVirtualFile?.path}")
      builder.appendLine("Include headers:")
      for (h in module.includeHeaders) {
        builder.appendLine("  ${h.path}")
      }
      builder.appendLine()
      builder.appendLine("Direct dependencies:")
      val dependencies = module.getDependencies(configuration)
      for (dependency in dependencies) {
        builder.appendLine("  ${dependency.moduleName}")
      }
      // The placeholder keeps the section from looking truncated when the list is empty.
      if (dependencies.isEmpty())
        builder.appendLine("<No direct dependencies>")
      builder.appendLine()
      builder.appendLine("All dependencies:")
      // The walk starts from the root module, stopping at explicit submodules, and each visited
      // module is printed with its own direct dependencies indented one level deeper.
      processDependencies(module.rootModuleStoppingAtExplicit, configuration) { dep ->
        builder.appendLine("  ${dep.moduleName}")
        for (dependency in dep.getDependencies(configuration)) {
          builder.appendLine("    ${dependency.moduleName}")
        }
      }
    } else {
      builder.appendLine("Module symbol is missing")
    }
    return builder.toString()
  }

  // Walks every module reachable from root and passes each one (with its non-explicit submodules, except root itself) to processor
  private fun processDependencies(root: ModuleMapSymbol, configuration: OCResolveConfiguration,
                                  processor: (ModuleMapSymbol) -> Unit) {
    ModuleMapWalker(configuration, withDependencies = true) { module ->
      moduleWithNonExplicitSubmodules(module).filterNot { it == root }.forEach(processor)
      true
    }.walk(root)
  }

}
