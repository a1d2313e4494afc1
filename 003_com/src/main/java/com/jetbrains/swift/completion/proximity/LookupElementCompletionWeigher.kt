package com.jetbrains.swift.completion.proximity

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * The proximity of an item's symbol to the completion place: a member of the type declaration around the caret
 * weighs 2, a member of the same type seen through an extension 1, other members 0; non-members get no weight.
 */
class LookupElementCompletionWeigher : SwiftSymbolResultWeigher() {
  override fun weigh(symbol: SwiftSymbol, location: CompletionLocation): Comparable<*>? {
    if (symbol !is SwiftMemberSymbol) return null
    val position = location.completionParameters?.position ?: return null
    val symbolContainingType = SwiftResolveUtil.findContainingTypeByContext(symbol.context) ?: return null
    val locationContainingType =
      PsiTreeUtil.getContextOfType(position, SwiftTypeDeclaration::class.java, true)?.swiftSymbol ?: return null
    return when {
      locationContainingType == symbolContainingType -> 2
      locationContainingType.unwrapExtension() == symbolContainingType.unwrapExtension() -> 1
      else -> 0
    }
  }
}
