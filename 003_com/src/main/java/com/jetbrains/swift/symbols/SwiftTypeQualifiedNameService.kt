package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.psi.SwiftFile

/**
 * Qualified names of type declarations: the names of the containing types, then the type's own name
 * (`Outer.Inner`); an extension is named after the type it extends.
 */
open class SwiftTypeQualifiedNameService {
  /**
   * [withModule] asks for the module name in front where the declaration's module is known (`Swift.Bool`): the
   * library module whose cached file declares its outermost type, else the module of that Swift file's configuration.
   */
  @JvmOverloads
  open fun getQualifiedName(symbol: SwiftTypeSymbol, project: Project, withModule: Boolean = true): QualifiedName {
    if (symbol is SwiftExtensionSymbol) return getExtensionQualifiedName(symbol, project, withModule)
    var qualifier: QualifiedName? = if (withModule) moduleNameOf(symbol.containingTypeSymbolsReversed.firstOrNull() ?: symbol, project) else null
    for (container in symbol.containingTypeSymbolsReversed) {
      qualifier = QualifiedName(qualifier, nameOf(container, project, false))
    }
    return QualifiedName(qualifier, symbol.name)
  }

  /**
   * The qualified name of the extended type where it resolves; else the base type as written.
   */
  open fun getExtensionQualifiedName(symbol: SwiftExtensionSymbol, project: Project, withModule: Boolean): QualifiedName {
    val base = symbol.resolveBaseTypeSymbol()
    if (base != null && base !== symbol) return getQualifiedName(base, project, withModule)
    val text = symbol.baseType.presentableText
    return QualifiedName.asQualifiedName(text)
  }

  private fun moduleNameOf(symbol: SwiftTypeSymbol, project: Project): QualifiedName? =
    SwiftLibraryModuleFileHelper.forIoCacheLibraryModuleFile(symbol.containingFile)?.moduleName
    ?: (symbol.getContainingPsiFile(project) as? SwiftFile)?.let { SwiftModuleUtil.getModuleForSwiftFile(it)?.name }

  private fun nameOf(container: SwiftTypeSymbol, project: Project, withModule: Boolean): String =
    if (container is SwiftExtensionSymbol) getExtensionQualifiedName(container, project, withModule).toString()
    else container.name

  companion object {
    private val INSTANCE = SwiftTypeQualifiedNameService()

    @JvmStatic
    fun getInstance(): SwiftTypeQualifiedNameService = INSTANCE
  }
}
