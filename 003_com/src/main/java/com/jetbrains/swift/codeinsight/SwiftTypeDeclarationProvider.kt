/*
 * Navigates from a Swift declaration or argument to the declaration of its type. `findTargetType`
 * picks a type according to the kind of element. `getSymbolTypeDeclarations` then strips wrappers
 * until a bare type remains, resolves a class type to its symbol and locates that symbol's
 * definition in the element's project.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftInoutType
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement

class SwiftTypeDeclarationProvider : TypeDeclarationProvider {
  override fun getSymbolTypeDeclarations(psi: PsiElement): Array<PsiElement>? {
    var type = findTargetType(psi)
    // Only an outermost inout is removed, before the unwrapping loop starts.
    if (type is SwiftInoutType) type = type.component

    // Optional and metatype layers may nest in any order. For example, `Foo?.Type` loses the
    // metatype and then the optional, leaving `Foo`.
    while (type is SwiftOptionalType || type is SwiftMetaType) {
      when (type) {
        is SwiftOptionalType -> type = type.component
        is SwiftMetaType -> type = type.component
      }
    }

    (type as? SwiftClassType)?.resolveToSymbol()?.locateDefinition(psi.project)?.let { return arrayOf(it) }

    // Reached when the remaining type is not a class type, has no symbol, or its definition cannot
    // be located.
    return null
  }

  /**
   * Functions and subscripts share the callable-declaration path. A type alias yields its target
   * type, so navigation lands on the aliased type. A symbol-holder element counts only if it holds
   * a variable symbol. An argument uses the type of its expression.
   */
  private fun findTargetType(psi: PsiElement): SwiftType? {
    var type: SwiftType?

    when (psi) {
      is SwiftVariable -> type = psi.swiftSymbol?.swiftType

      is SwiftFunctionDeclaration, is SwiftSubscriptDeclaration -> type = (psi as SwiftCallableDeclaration<*>).swiftSymbol?.swiftDeclaredType?.image

      is SwiftTypeAliasDeclaration -> type = psi.swiftSymbol?.targetType

      is SwiftSymbolHolderVirtualPsiElement -> type = (psi.swiftSymbol as? SwiftVariableSymbol)?.swiftType

      is SwiftArgument -> type = psi.expression?.type

      else -> type = null
    }

    return type
  }
}
