/*
 * Base for builder states that override a few properties and forward the rest to another state.
 * Each getter reads the delegate on every access instead of storing a value, so a subclass
 * overriding one property still sees the delegate's current values for the others.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.BuilderDriver
import com.jetbrains.swift.codeinsight.resolve.SwiftScope
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.TypeProvider

/**
 * The delegate is private, so subclasses reach the wrapped state only through these forwarding
 * properties.
 */
abstract class SwiftDelegatingBuilderState<T>(private val delegate: SwiftSymbolBuilderState<T>) :
  SwiftLazySymbolBuilderStateBase<T>() {

  override val memberContext: SwiftMemberSymbol?
    get() = delegate.memberContext

  override val projectFile: SwiftContext
    get() = delegate.projectFile

  override val scope: SwiftScope?
    get() = delegate.scope

  override val containingClass: SwiftTypeSymbol?
    get() = delegate.containingClass

  override val isInFunctionType: Boolean
    get() = delegate.isInFunctionType

  override val typeFactory: SwiftCachingTypeFactory
    get() = delegate.typeFactory

  override val context: OCInclusionContext
    get() = delegate.context

  override val builderDriver: BuilderDriver<T>
    get() = delegate.builderDriver

  override val typeProvider: TypeProvider<in T>?
    get() = delegate.typeProvider

  /**
   * The builder is forwarded too, so symbols emitted through a derived state reach the same sink
   * as the delegate's.
   */
  override val builder: (SwiftSymbol) -> Unit
    get() = delegate.builder
}
