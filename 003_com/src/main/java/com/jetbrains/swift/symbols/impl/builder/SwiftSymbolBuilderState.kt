/*
 * Describes the context shared by symbol builders while they walk nodes of type T: the sink for
 * built symbols, the enclosing type and member, the scope and the factories. Each with method
 * returns a state with one property replaced, so nested code can pass a derived state down without
 * touching the caller's.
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

interface SwiftSymbolBuilderState<T> {
  val memberContext: SwiftMemberSymbol?
  val containingClass: SwiftTypeSymbol?
  val builder: (SwiftSymbol) -> Unit
  val context: OCInclusionContext
  val typeProvider: TypeProvider<in T>?
  val scope: SwiftScope?
  val isInFunctionType: Boolean
  val builderDriver: BuilderDriver<T>
  val typeFactory: SwiftCachingTypeFactory
  val projectFile: SwiftContext

  fun withMemberContext(memberContext: SwiftMemberSymbol?): SwiftSymbolBuilderState<T>

  fun withContainingClass(containingClass: SwiftTypeSymbol?): SwiftSymbolBuilderState<T>

  fun withScope(scope: SwiftScope): SwiftSymbolBuilderState<T>

  fun withInFunctionType(isInFunctionType: Boolean): SwiftSymbolBuilderState<T>

  /**
   * Lets a nested walk redirect emitted symbols to a different sink while keeping every other
   * property.
   */
  fun withBuilder(builder: (SwiftSymbol) -> Unit): SwiftSymbolBuilderState<T>
}
