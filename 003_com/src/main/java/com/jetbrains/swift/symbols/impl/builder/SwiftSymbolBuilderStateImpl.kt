/*
 * Immutable implementation of the builder state. Each property is a constructor val, and each with
 * method builds a new instance copying all ten values and replacing only the one it names. A
 * caller can therefore hand a modified state to nested builders while the original stays unchanged
 * for sibling elements. The optional properties default to null or false; context, builder,
 * typeFactory, builderDriver and projectFile must always be supplied.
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

internal class SwiftSymbolBuilderStateImpl<T>(override val context: OCInclusionContext,
                                              override val builder: (SwiftSymbol) -> Unit,
                                              override val containingClass: SwiftTypeSymbol? = null,
                                              override val memberContext: SwiftMemberSymbol? = null,
                                              override val isInFunctionType: Boolean = false,
                                              override val typeProvider: TypeProvider<in T>? = null,
                                              override val typeFactory: SwiftCachingTypeFactory,
                                              override val builderDriver: BuilderDriver<T>,
                                              override val projectFile: SwiftContext,
                                              override val scope: SwiftScope? = null) : SwiftSymbolBuilderState<T> {

  override fun withMemberContext(memberContext: SwiftMemberSymbol?): SwiftSymbolBuilderState<T> {
    // Arguments are passed by position in constructor order, so adding or reordering a property
    // means updating all five copies alike.
    return SwiftSymbolBuilderStateImpl(context, builder, containingClass, memberContext, isInFunctionType, typeProvider, typeFactory,
                                       builderDriver, projectFile, scope)
  }

  /**
   * Passing null removes the enclosing type, which is the state processTopLevelElements requires.
   */
  override fun withContainingClass(containingClass: SwiftTypeSymbol?): SwiftSymbolBuilderState<T> {
    return SwiftSymbolBuilderStateImpl(context, builder, containingClass, memberContext, isInFunctionType, typeProvider, typeFactory,
                                       builderDriver, projectFile, scope)
  }

  /**
   * Unlike the other setters this takes a non-null scope, so a scope once set cannot be cleared
   * through it.
   */
  override fun withScope(scope: SwiftScope): SwiftSymbolBuilderState<T> {
    return SwiftSymbolBuilderStateImpl(context, builder, containingClass, memberContext, isInFunctionType, typeProvider, typeFactory,
                                       builderDriver, projectFile, scope)
  }

  /**
   * Only the flag changes; scope, containing class and member context carry over unchanged.
   */
  override fun withInFunctionType(isInFunctionType: Boolean): SwiftSymbolBuilderState<T> {
    return SwiftSymbolBuilderStateImpl(context, builder, containingClass, memberContext, isInFunctionType, typeProvider, typeFactory,
                                       builderDriver, projectFile, scope)
  }

  /**
   * The new sink applies only to the returned state; the original keeps sending symbols to its own
   * builder.
   */
  override fun withBuilder(builder: (SwiftSymbol) -> Unit): SwiftSymbolBuilderState<T> {
    return SwiftSymbolBuilderStateImpl(context, builder, containingClass, memberContext, isInFunctionType, typeProvider, typeFactory,
                                       builderDriver, projectFile, scope)
  }
}
