/*
 * Gives every builder state copy-on-override helpers. Each with method passes this state to an
 * anonymous SwiftDelegatingBuilderState and overrides one property with the given value, leaving
 * the original state unchanged. Calls can be chained, each wrapper built on the previous one, to
 * override several properties at once.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class SwiftLazySymbolBuilderStateBase<T> : SwiftSymbolBuilderState<T> {

  /**
   * Passing null makes the wrapper report a null member context rather than keeping this state's
   * value.
   */
  override fun withMemberContext(memberContext: SwiftMemberSymbol?): SwiftSymbolBuilderState<T> =
    object : SwiftDelegatingBuilderState<T>(this) {
      override val memberContext: SwiftMemberSymbol?
        get() = memberContext
    }

  override fun withContainingClass(containingClass: SwiftTypeSymbol?): SwiftSymbolBuilderState<T> =
    object : SwiftDelegatingBuilderState<T>(this) {
      override val containingClass: SwiftTypeSymbol?
        get() = containingClass
    }

  override fun withScope(scope: SwiftScope): SwiftSymbolBuilderState<T> =
    object : SwiftDelegatingBuilderState<T>(this) {
      override val scope: SwiftScope
        get() = scope
    }

  override fun withInFunctionType(isInFunctionType: Boolean): SwiftSymbolBuilderState<T> =
    object : SwiftDelegatingBuilderState<T>(this) {
      override val isInFunctionType: Boolean
        get() = isInFunctionType
    }

  override fun withBuilder(builder: (SwiftSymbol) -> Unit): SwiftSymbolBuilderState<T> =
    object : SwiftDelegatingBuilderState<T>(this) {
      override val builder: (SwiftSymbol) -> Unit
        get() = builder
    }
}
