/*
 * Renames a reference to a parameter so it uses the stored new name. It accepts any ChangeInfo and
 * ranks as a simple expression.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.psi.SwiftReferenceExpression

class SwiftParameterUsage(ref: SwiftReferenceExpression, val name: String) :
  SwiftUsageInfo<ChangeInfo, SwiftReferenceExpression>(ref, SIMPLE_EXPRESSION_RANK) {

  override fun takeIfAccepts(changeInfo: ChangeInfo): ChangeInfo {
    return changeInfo
  }

  override fun process(changeInfo: ChangeInfo, ref: SwiftReferenceExpression) {
    ref.handleElementRename(name)
  }
}
