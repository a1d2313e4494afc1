@file:JvmName("SwiftLogicalExpressionBuilderKt")

package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * Expressions and type elements are always operand leaves; any other element that is not an error
 * element is not.
 */
private fun PsiElement.isLeaf(): Boolean =
  when (this) {
    is SwiftExpression, is SwiftTypeElement -> true
    // an error element stands for a missing operand unless it directly follows one
    is PsiErrorElement -> this.prevSibling?.isLeaf() != true
    else -> false
  }

/**
 * Throws NoSuchElementException when the list holds no leaf.
 */
private fun List<PsiElement>.firstLeaf(): PsiElement =
  first { it.isLeaf() }

/**
 * Separators are dropped. The result always has at least one list, and leading, trailing or
 * adjacent separators give empty lists.
 */
private fun <T> Sequence<T>.split(isSeparator: (T) -> Boolean): List<MutableList<T>> {
    var currentList = mutableListOf<T>()
    val lists = mutableListOf(currentList)
    for (element in this) {
        if (isSeparator(element)) {
            currentList = mutableListOf()
            lists.add(currentList)
        }
        else
            currentList.add(element)
    }
    return lists
}

fun SwiftComplexOperatorExpression.binaryOperatorSequence(): Sequence<SwiftBinaryOperator> =
    SwiftPsiUtil.getChildSequence(this).filterIsInstance<SwiftBinaryOperator>()
