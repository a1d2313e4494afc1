package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.symbols.SwiftTypeQualifiedNameService
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Class-inheritance helpers over type symbols.
 */
object SwiftClassSymbolUtil {
  /**
   * The class a class, actor or generic parameter inherits from: the first of its supertypes that resolves to a class
   * declaration; null when there is none.
   */
  @JvmStatic
  fun getSuperClass(symbol: SwiftTypeSymbol): SwiftTypeSymbol? =
    symbol.superTypes.asSequence()
      .mapNotNull { SwiftTypeUtil.resolveClassTypeSymbol(it) }
      .firstOrNull { it.declarationKind == SwiftDeclarationKind.classDeclaration }

  /**
   * The extension's name as its base type is written, without resolving the base type.
   */
  @JvmStatic
  fun getNonResolvingQualifiedNameOfExtension(symbol: SwiftExtensionSymbol, @Suppress("UNUSED_PARAMETER") project: Project): String =
    symbol.baseType.presentableText

  /**
   * The type's qualified name (containing types, then its own name), with the module in front where it is known.
   */
  @JvmStatic
  fun getQualifiedName(symbol: SwiftTypeSymbol, withModule: Boolean): QualifiedName =
    SwiftTypeQualifiedNameService.getInstance().getQualifiedName(symbol, symbol.project, withModule)
}
