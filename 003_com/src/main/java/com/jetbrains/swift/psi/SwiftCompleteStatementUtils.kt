@file:JvmName("SwiftCompleteStatementUtils")

package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement

/**
 * Because of the file's JvmName, Java callers reach this as
 * SwiftCompleteStatementUtils.completeStatement(element).
 */
fun PsiElement.completeStatement() {
  accept(SwiftCompleteStatementVisitor(project))
}
