/*
 * Maps a type declaration to its containing class, or null when there is none, so repeated calls
 * walk outward.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftTypeDeclaration

internal object TypeAccessEnclosingClassesFunction : Function1<SwiftTypeDeclaration, SwiftTypeDeclaration?> {
  override fun invoke(it: SwiftTypeDeclaration): SwiftTypeDeclaration? {
    return it.containingClass
  }

}
