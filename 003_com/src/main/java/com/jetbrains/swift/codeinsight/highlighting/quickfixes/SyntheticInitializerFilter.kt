/*
 * A predicate that accepts an initializer symbol only when its isSynthetic flag is set.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.symbols.SwiftInitializerSymbol

internal object SyntheticInitializerFilter : Function1<SwiftInitializerSymbol, Boolean> {
  override fun invoke(it: SwiftInitializerSymbol): Boolean {
    return it.isSynthetic
  }

}
