/*
 * Exposes a declaration's modifiers and derives its async/throws kind from the attributes on its
 * GET modifier only.
 */
package com.jetbrains.swift.symbols

interface SwiftModifierOwnerSymbol : SwiftSymbol, SwiftInvokableSymbol {
  val modifiers: SwiftModifierInfo


  /**
   * A missing modifier gives the EMPTY attributes, never null.
   */
  fun getModifierAttributes(modifier: SwiftModifierInfo.Modifier): SwiftAttributesInfo {
    return modifiers[modifier] ?: SwiftAttributesInfo.EMPTY
  }

  fun getModifierValueTypeInfo(): SwiftVariableTypeInfo?

  override fun getAsyncThrowsKind(): SwiftAsyncThrowsKind {
    val getterAttributes = getModifierAttributes(SwiftModifierInfo.Modifier.GET)
    return SwiftAsyncThrowsKind.create(
      getterAttributes.contains(SwiftDeclarationSpecifiers.ASYNC),
      getterAttributes.contains(SwiftDeclarationSpecifiers.THROWS)
    )
  }

  /**
   * True when GET exists with attributes that are not equal to EMPTY; a missing GET counts as no
   * effects.
   */
  val hasGetterEffects: Boolean
    get() = getModifierAttributes(SwiftModifierInfo.Modifier.GET) != SwiftAttributesInfo.EMPTY
}
