/*
 * Decides whether a symbol may be accessed from a reference location. The base context allows
 * every access. create chooses a subclass by where the reference sits: a direct child of a type
 * inheritance clause gets the inheritance context, a reference outside any type declaration gets
 * the file context, and anything else gets the type context. A null reference gets the shared
 * GLOBAL_CONTEXT.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Decides whether a symbol is accessible from a reference location.
 *
 * @see SwiftAccessControlUtils for details of access control behaviour
 */
open class SwiftAccessControlContext protected constructor() {
  open fun canAccess(symbol: SwiftSymbol, isMutated: Boolean): Boolean = true

  companion object {
    @JvmField
    val GLOBAL_CONTEXT: SwiftAccessControlContext = SwiftAccessControlContext()

    @JvmStatic
    fun create(reference: PsiElement?): SwiftAccessControlContext {
      if (reference == null) return GLOBAL_CONTEXT

      // Throws on an invalid element before its parents or file are read.
      PsiUtilCore.ensureValid(reference)
      val containingTypeSymbol = SwiftPsiUtil.getSurroundingTypeDeclaration(reference)?.swiftSymbol
      return if (reference.parent is SwiftTypeInheritanceClause) {
        SwiftAccessControlContextInheritance(containingTypeSymbol, reference.containingFile!!)
      } else if (containingTypeSymbol == null) {
        SwiftAccessControlContextFile(reference.containingFile!!)
      } else {
        SwiftAccessControlContextType(containingTypeSymbol, reference.project)
      }
    }
  }
}
