package com.jetbrains.swift.psi

import com.intellij.psi.PsiElement

/**
 * Because of the file's JvmName, Java callers reach this as
 * SwiftCompleteStatementUtils.completeStatement(element).
 */
fun PsiElement.completeStatement() {
  accept(SwiftCompleteStatementVisitor(project))
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call `SwiftCompleteStatementUtils.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftCompleteStatementUtils {
  @JvmStatic
  fun completeStatement(receiver: PsiElement) = receiver.completeStatement()
}
