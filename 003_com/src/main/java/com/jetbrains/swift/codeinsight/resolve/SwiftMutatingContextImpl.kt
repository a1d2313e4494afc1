/*
 * Decides, for an expression that may be mutated, which symbols it may write and which symbols may
 * mutate its context. The mutable containing type is computed once at construction; null means
 * none is available. canMutateSymbol refuses instance members without that type. Otherwise it
 * allows read-write symbols and let properties assigned inside an initializer.
 * canSymbolMutateContext compares a member's containing type with the mutable type, requiring an
 * exact match for such let properties.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

private class SwiftMutatingContextImpl(
  private val expression: SwiftExpression,
  dependentExpression: SwiftExpression?,
) : SwiftMutatingContext {

  /**
   * This is computed only once, so later changes to the expression's type are not reflected.
   */
  private val symbol: SwiftTypeSymbol? = expression.mutableType(dependentExpression)

  override fun isMutated(): Boolean =
    expression.isMutated()

  override fun canMutateSymbol(symbol: SwiftSymbol): Boolean {
    // Instance members can't be mutated without a mutable containing type
    if (symbol is SwiftMemberSymbol && symbol.containingTypeSymbol != null && !symbol.isStatic && this.symbol == null) {
      return false
    }
    return symbol.isReadWrite() || symbol is SwiftSettableSymbol && isInitializedProperty(symbol)
  }

  override fun canSymbolMutateContext(symbol: SwiftSymbol): Boolean {
    // Static members, and symbols with no containing type, may always mutate the context.
    if ((symbol as? SwiftMemberSymbol)?.isStatic == true) return true
    val containingType = (symbol as? SwiftMemberSymbol)?.containingTypeSymbol?.unwrapExtension() ?: return true
    return when {
      this.symbol == null -> false
      // A let property set in an initializer must belong exactly to the mutable type. Other
      // members also pass when the mutable type inherits from their containing type.
      isInitializedProperty(symbol) -> containingType == this.symbol
      else -> SwiftTypeUtil.checkInheritorOrSelf(containingType, this.symbol, SwiftContext.of(expression))
    }
  }

  /**
   * A let property counts as initializable only while the expression sits inside an initializer.
   */
  private fun isInitializedProperty(target: SwiftSymbol): Boolean =
    target is SwiftModifierOwnerSymbol
    && expression.isInInitializer()
    && target.modifiers.contains(SwiftModifierInfo.Modifier.LET)

}
