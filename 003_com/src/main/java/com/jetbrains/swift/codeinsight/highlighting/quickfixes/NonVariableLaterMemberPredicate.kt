/*
 * Accepts members that are not variable declarations and whose text begins after the reference
 * element.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration

internal class NonVariableLaterMemberPredicate(private val refElement: SwiftReferenceElement<*>) : Function1<SwiftMemberDeclaration, Boolean> {

  override fun invoke(m: SwiftMemberDeclaration): Boolean {
    // Both conditions must hold: for a reference at offset 40, a non-variable member at 80 passes,
    // while a variable at 80 fails.
    return m !is SwiftVariableDeclaration && m.textOffset > refElement.textOffset
  }
}
