/*
 * Predicate that is true for any element, null included, unless it is a SwiftConditionalDirective
 * or a SwiftElseDirective.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftConditionalDirective
import com.jetbrains.swift.psi.SwiftElseDirective

private object SwiftPsiUtilIsTopLevel : Function1<PsiElement?, Boolean> {
  override fun invoke(it: PsiElement?): Boolean {
    return !(it is SwiftConditionalDirective) && ! (it is SwiftElseDirective)
  }
}
