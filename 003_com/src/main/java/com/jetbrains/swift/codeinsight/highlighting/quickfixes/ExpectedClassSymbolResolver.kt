/*
 * Maps an expected-type record to the class type symbol that its type resolves to, as a function
 * value.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal object ExpectedClassSymbolResolver : Function1<SwiftExpectedTypeInfo, SwiftTypeSymbol?> {
  override fun invoke(info: SwiftExpectedTypeInfo): SwiftTypeSymbol? {
    // A null result from the resolver is passed through unchanged.
    return info.type.resolveClassTypeSymbol()
  }
}
