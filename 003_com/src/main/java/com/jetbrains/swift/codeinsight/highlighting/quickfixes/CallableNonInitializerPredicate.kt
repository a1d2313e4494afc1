/*
 * Keeps only member declarations that are callable but not initializers, wrapped as a function
 * value for filtering.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration

internal object CallableNonInitializerPredicate : Function1<SwiftMemberDeclaration, Boolean> {
  override fun invoke(m: SwiftMemberDeclaration): Boolean {
    // Both checks must hold, so an initializer is rejected even though it is callable.
    return m is SwiftCallableDeclaration<*> && m !is SwiftInitializerDeclaration
  }
}
