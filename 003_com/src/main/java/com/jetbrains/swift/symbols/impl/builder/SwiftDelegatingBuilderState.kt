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
 * Forwards every listed getter to the wrapped state, so a subclass overrides only the parts that
 * differ. Members not overridden here come from SwiftLazySymbolBuilderStateBase.
 */
abstract class SwiftDelegatingBuilderState<T>(private val delegate: SwiftSymbolBuilderState<T>) :
  SwiftLazySymbolBuilderStateBase<T>() {

  override fun getMemberContext(): SwiftMemberSymbol? {
    return delegate.getMemberContext()
  }

  override fun getProjectFile(): SwiftContext {
    return delegate.getProjectFile()
  }

  override fun getScope(): SwiftScope? {
    return delegate.getScope()
  }

  override fun getContainingClass(): SwiftTypeSymbol? {
    return delegate.getContainingClass()
  }

  override fun isInFunctionType(): Boolean {
    return delegate.isInFunctionType()
  }

  override fun getTypeFactory(): SwiftCachingTypeFactory {
    return delegate.getTypeFactory()
  }

  override fun getContext(): OCInclusionContext {
    return delegate.getContext()
  }

  override fun getBuilderDriver(): BuilderDriver<T> {
    return delegate.getBuilderDriver()
  }

  override fun getTypeProvider(): TypeProvider<in T>? {
    return delegate.getTypeProvider()
  }

  /**
   * The wrapped state's callback is returned as is, so symbols emitted through this state reach
   * the same consumer.
   */
  override fun getBuilder(): (SwiftSymbol) -> Unit {
    return delegate.getBuilder()
  }
}
