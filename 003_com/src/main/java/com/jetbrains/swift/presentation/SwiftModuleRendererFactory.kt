/*
 * Builds the module label shown next to Swift PSI elements and symbol navigation items. The symbol
 * and project are extracted from the element. The text is a module name, or a file name for
 * symbols outside libraries and project sources. An SDK name in brackets can follow, and the icon
 * separates library code from project code.
 */
package com.jetbrains.swift.presentation

import com.intellij.icons.AllIcons
import com.intellij.ide.util.ModuleRendererFactory
import com.intellij.openapi.project.Project
import com.intellij.util.TextWithIcon
import com.jetbrains.apple.sdk.AppleSdkManagerBase
import com.jetbrains.cidr.lang.search.scopes.OCSearchScopeService
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.search.SwiftSymbolNavigationItem
import com.jetbrains.swift.symbols.impl.SwiftSymbolAndProject
import icons.CidrProjectModelIcons
import javax.swing.Icon

open class SwiftModuleRendererFactory : ModuleRendererFactory() {
  override fun handles(element: Any) = element is SwiftPsiElement || element is SwiftSymbolNavigationItem

  /**
   * Returns null when no symbol and project can be extracted, so no label is shown.
   */
  override fun getModuleTextWithIcon(element: Any): TextWithIcon? =
    SwiftSymbolAndProject.extract(element)?.let {
      TextWithIcon(getModulePresentableText(it), getModuleIcon(it))
    }

  private fun getModulePresentableText(symbolAndProject: SwiftSymbolAndProject) = buildString {
    append(getModuleName(symbolAndProject))
    if (shouldDisplaySdk(symbolAndProject.project)) {
      getSdkName(symbolAndProject)?.let {
        append(" [$it]")
      }
    }
  }

  private fun getModuleIcon(symbolAndProject: SwiftSymbolAndProject): Icon? {
    val (symbol, project) = symbolAndProject
    val scopeService = OCSearchScopeService.getInstance(project)

    // Libraries are checked first, so a symbol in both scopes gets the framework icon; a symbol in
    // neither gets no icon.
    return when {
      scopeService.isInLibraries(symbol) -> CidrProjectModelIcons.Framework
      scopeService.isInProjectSources(symbol) -> AllIcons.Nodes.IdeaProject
      else -> null
    }
  }

  private fun getModuleName(symbolAndProject: SwiftSymbolAndProject): String {
    val (symbol, project) = symbolAndProject
    val scopeService = OCSearchScopeService.getInstance(project)

    // Symbols in libraries or project sources show the leftmostModuleName of their module name.
    // Others show their file name, and a missing value becomes an empty string.
    val name =
      if (scopeService.isInLibraries(symbol) || scopeService.isInProjectSources(symbol))
        symbolAndProject.moduleName?.leftmostModuleName?.toString()
      else
        symbolAndProject.symbol.containingFile?.name
    return name ?: ""
  }

  private fun getSdkName(symbolAndProject: SwiftSymbolAndProject): String? {
    val file = symbolAndProject.symbol.containingFile
    // Null unless the file is a library module file with SDK info that matches a known Apple SDK.
    // When it is null, no bracketed suffix is added.
    val moduleFileHelper = SwiftLibraryModuleFileHelper.forLibraryModuleFile(file) ?: return null

    val sdkInfo = moduleFileHelper.sdkInfo ?: return null
    val appleSdk = AppleSdkManagerBase.getInstance().findSdk(sdkInfo.sdk)

    return appleSdk?.displayName
  }

  /**
   * Off by default, so the SDK suffix appears only for subclasses that override this.
   */
  protected open fun shouldDisplaySdk(project: Project) = false
}
