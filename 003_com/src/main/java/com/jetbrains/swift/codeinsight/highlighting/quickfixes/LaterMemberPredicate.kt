/*
 * A predicate that accepts member declarations whose text begins after a fixed reference element.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftReferenceElement

internal class LaterMemberPredicate(private val refElement: SwiftReferenceElement<*>) : Function1<SwiftMemberDeclaration, Boolean> {

  override fun invoke(m: SwiftMemberDeclaration): Boolean {
    // The comparison is strict, so a member at the same offset as the reference is rejected.
    return m.textOffset > refElement.textOffset
  }

}
