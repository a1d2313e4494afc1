package com.jetbrains.swift.codeinsight.intention

import com.intellij.psi.PsiElement
import com.intellij.psi.util.getElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftStatement

/**
 * Walks up from the comment only through non-statement ancestors. Meeting an expression there
 * makes it true.
 */
private fun SwiftComment.isInsideExpression(): Boolean =
  parentSequence().takeWhile { it.isNotStatement() }.any { it is SwiftExpression }

private fun PsiElement.parentSequence(): Sequence<PsiElement> = generateSequence(this) { it.parent }

/**
 * Expressions count as non-statements even when they are also a SwiftStatement.
 */
private fun PsiElement.isNotStatement() = this !is SwiftStatement || this is SwiftExpression

private fun SwiftExpression.toBooleanOrNull(): Boolean? = when (this.firstChild?.elementType) {
  SwiftParserTypes.TRUE -> true
  SwiftParserTypes.FALSE -> false
  else -> null
}
