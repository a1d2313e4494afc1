/*
 * Decides whether a Swift element is refused for renaming. The Condition method and the static
 * isVetoed, callable directly from Java, share one check.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderBase
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftImplicitParameterDidSet
import com.jetbrains.swift.psi.SwiftImplicitParameterSet
import com.jetbrains.swift.psi.SwiftImplicitParameterWillSet
import com.jetbrains.swift.psi.SwiftInlinedParameter
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration

class SwiftVetoRenameCondition : Condition<PsiElement> {

  override fun value(element: PsiElement): Boolean = isVetoed(element)

  companion object {
    @JvmStatic
    fun isVetoed(element: PsiElement): Boolean {
      // Symbol holders are judged only by whether their symbol is synthetic, so the type list
      // below is never checked for them.
      if (element is OCSymbolHolderBase<*>) {
        return element.symbol.isSynthetic
      }
      // Any other element is vetoed only if it is one of these declaration or implicit-parameter
      // types.
      return element is SwiftSubscriptDeclaration
             || element is SwiftDeinitializerDeclaration
             || element is SwiftExtensionDeclaration
             || element is SwiftImplicitParameterSet
             || element is SwiftImplicitParameterWillSet
             || element is SwiftImplicitParameterDidSet
             || element is SwiftInlinedParameter
    }
  }
}
