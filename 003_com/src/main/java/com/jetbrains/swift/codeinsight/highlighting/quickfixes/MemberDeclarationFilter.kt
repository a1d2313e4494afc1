/*
 * Accepts a value only when it is a member declaration; null and every other value are rejected.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.jetbrains.swift.psi.SwiftMemberDeclaration

internal object MemberDeclarationFilter : Function1<Any?, Boolean> {
  override fun invoke(it: Any?): Boolean {
    return it is SwiftMemberDeclaration
  }

}
