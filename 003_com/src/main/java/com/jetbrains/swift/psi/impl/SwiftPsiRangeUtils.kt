/*
 * Finds the Swift expression whose text exactly covers an offset range of a file. A plain PSI
 * expression found by CodeInsightUtilCore.findElementInRange is preferred. Failing that, the range
 * is tried against the logical expression resolved from a SwiftComplexOperatorExpression, and a
 * hit is wrapped in SwiftLogicalExpressionVirtualPsiElement. The logical search trims whitespace,
 * maps both boundary leaves onto the logical tree and accepts their common parent only on an exact
 * range match.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.codeInsight.CodeInsightUtilCore
import com.intellij.openapi.util.Segment
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionVirtualPsiElement
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression

fun PsiFile.findExpressionOrLogicalExpressionInRange(startOffset: Int, endOffset: Int): SwiftExpression? {
    val psiExpression = CodeInsightUtilCore.findElementInRange(this, startOffset, endOffset, SwiftExpression::class.java, SwiftLanguage.INSTANCE)
    if (psiExpression != null) return psiExpression

    // Reached only when no plain expression spans the range; the result is null when the logical
    // search also fails.
    val logicalExpression = findLogicalExpressionInRange(startOffset, endOffset)

    return logicalExpression?.let(::SwiftLogicalExpressionVirtualPsiElement)
}

fun PsiFile.findLogicalExpressionInRange(range: Segment): SwiftLogicalExpression? {
    return findLogicalExpressionInRange(range.startOffset, range.endOffset)
}

fun PsiFile.findLogicalExpressionInRange(startOffset: Int, endOffset: Int): SwiftLogicalExpression? {
    var start = startOffset
    var end = endOffset

    // skip whitespace at either end so the range can match the expression exactly
    var left = findElementAt(start) ?: return null
    // Only one whitespace element is skipped per side, and a failed findElementAt lookup makes the
    // whole search return null.
    if (left is PsiWhiteSpace) {
        start = left.textRange.endOffset
        left = findElementAt(start) ?: return null
    }

    // end is exclusive, so the last character sits at end - 1; for range 10..15 that is offset 14.
    var right = findElementAt(end - 1) ?: return null
    if (right is PsiWhiteSpace) {
        end = right.textRange.startOffset
        right = findElementAt(end - 1) ?: return null
    }

    val parent = PsiTreeUtil.findCommonParent(left, right)
    // Logical expressions are resolved only from a SwiftComplexOperatorExpression, so any other
    // common parent gives null.
    if (parent !is SwiftComplexOperatorExpression) return null

    val logicalExpression = parent.resolveLogicalExpression()
    // findPrevParent gives the direct child of parent that holds the leaf, and each side is lifted
    // to the logical expression containing that child.
    val leftExpression = logicalExpression.findParentLogicalExpression(PsiTreeUtil.findPrevParent(parent, left)) ?: return null
    val rightExpression = logicalExpression.findParentLogicalExpression(PsiTreeUtil.findPrevParent(parent, right)) ?: return null

    val commonParent = leftExpression.commonParent(rightExpression) ?: return null
    // The match must be exact: a trimmed range of 4..9 accepts a logical node spanning 4..9 but
    // not one spanning 4..12.
    if (commonParent.textRange.startOffset != start || commonParent.textRange.endOffset != end) return null

    return commonParent
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call `SwiftPsiRangeUtils.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftPsiRangeUtils {
  @JvmStatic
  fun findExpressionOrLogicalExpressionInRange(receiver: PsiFile, startOffset: Int, endOffset: Int): SwiftExpression? = receiver.findExpressionOrLogicalExpressionInRange(startOffset, endOffset)
}
