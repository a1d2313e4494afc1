/*
 * Helpers for Swift intentions that edit PSI: finding offsets and commas near the caret, moving
 * runs of statements between statement owners, trimming a blank line after an opening brace,
 * inverting boolean literals, climbing through parentheses and `!` prefixes, and adding or
 * removing the `continue`, `break` or `return` that ends control flow in a block. Statement moves
 * first check that the source range holds something other than whitespace and the closing brace.
 * They then copy the range into the destination and, by default, delete the originals. A flow
 * stopper's keyword depends on the statement that owns the block, and its label is reused when
 * that statement is labeled. modifyOnCopy runs an edit on a preview copy of the file and commits
 * that copy's document.
 */
@file:JvmName("SwiftIntentionUtilsKt")

package com.jetbrains.swift.codeinsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.inspections.SwiftRedundantReturnInspection
import com.jetbrains.swift.psi.SwiftBreakStatement
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftContinueStatement
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import kotlin.math.min

/**
 * Returns the offset relative to the element's text offset if [offset] lies inside the element or right after it,
 * otherwise returns null.
 * [maxDelta] caps the returned value.
 */
@JvmOverloads
fun PsiElement.relatedOffsetIfAround(offset: Int?, maxDelta: Int? = null): Int? {
    if (offset == null) return null
    val elementTextRange = textRange
    // The end is widened by one so a caret just past the last character still counts; for an
    // element spanning 10..15, offset 15 is accepted and offset 16 is not.
    val elementTextExtendedRange = TextRange(elementTextRange.startOffset, elementTextRange.endOffset + 1)
    if (elementTextExtendedRange.contains(offset)) {
        // The delta is measured from textOffset, not from the range start, so it can be negative
        // when the two differ; offset 12 with textOffset 10 gives 2, or 1 if maxDelta is 1.
        val caretDelta = offset - this.textOffset
        return if (maxDelta == null) caretDelta else min(maxDelta, caretDelta)
    }
    return null
}

fun SwiftParenthesizedExpression.firstExpression(): SwiftExpression? {
    // Null when the parentheses hold no argument.
    return argumentList.argumentList.firstOrNull()?.expression
}

/**
 * Moves the siblings strictly after sourceAfterElement (or from just inside the opening brace)
 * through sourceUntilElement (or the last element before the closing brace) to follow
 * destinationAnchor in destination. Nothing happens if that range holds only whitespace or a
 * closing brace.
 */
fun SwiftStatementOwner.moveStatements(
  sourceAfterElement: PsiElement? = null,
  sourceUntilElement: PsiElement? = null,
  destination: SwiftStatementOwner,
  destinationAnchor: PsiElement? = null,
  deleteOriginals: Boolean = true
) {
    if (!hasVisibleElements(sourceAfterElement, sourceUntilElement)) return

    // The bounds are computed the same way hasVisibleElements computes them, so the check and the
    // move cover the same range.
    val first = sourceAfterElement?.nextSibling ?: SwiftPsiUtil.findElementAfterOpeningBracket(this) ?: return
    val last = sourceUntilElement ?: SwiftPsiUtil.findElementBeforeClosingBracket(this) ?: return

    destination.addStatementRangeAfter(first, last, destinationAnchor)

    if (deleteOriginals) deleteStatementRange(first, last)
}

private fun SwiftStatementOwner.hasVisibleElements(afterElement: PsiElement? = null, untilElement: PsiElement? = null): Boolean {
    var element = if (afterElement != null) afterElement.nextSibling else SwiftPsiUtil.findElementAfterOpeningBracket(this)
    // untilElement directly before the start means the range is empty, for example when
    // afterElement and untilElement are the same element.
    if (untilElement?.nextSibling === element) {
        return false
    }
    while (element != null) {
        if (element !is PsiWhiteSpace && element.elementType != SwiftParserTypes.R_CURLY) return true
        // The walk stops after checking untilElement. Without one, it runs to the last sibling,
        // and the closing brace there is not counted.
        element = if (element === untilElement) null else element.nextSibling
    }
    return false
}

fun SwiftReturnStatement.removeIfRedundant() {
    // The quick fix runs only when SwiftReturnUtil reports the return as redundant.
    if (SwiftReturnUtil.isRedundant(this)) {
        SwiftRedundantReturnInspection.SwiftRemoveRedundantReturnQuickFix.invoke(this)
    }
}

fun SwiftStatementOwner.removeFirstEmptyLineSkippingComments() {
    val element = SwiftPsiUtil.findElementAfterOpeningBracket(this) ?: return
    val space = element.nextNewLineSiblingSkippingComments(includingCurrent = true) ?: return
    var text = space.text
    // Only whitespace that begins with a line break is trimmed. Text up to the second newline is
    // dropped, so "\n  \n    " becomes "\n    ".
    if (text.first() != '\n') return
    val indexOfSecondNewline = text.indexOf('\n', 1)
    if (indexOfSecondNewline < 0) return
    text = text.removeRange(0, indexOfSecondNewline)
    // The replacement node is the last child of a statement parsed from `return` followed by the
    // trimmed text.
    space.replace(SwiftPsiElementFactory.getInstance(project).createStatement("return$text").lastChild)
}

fun PsiElement.nextNewLineSiblingSkippingComments(includingCurrent: Boolean = false): PsiWhiteSpace? {
    // Comments and newline-free whitespace are skipped. Any other element, or running out of
    // siblings, yields null through the safe cast.
    var current = if (includingCurrent) this else nextSibling
    while (true) {
        when (current) {
            is PsiComment -> current = current.nextSibling
            is PsiWhiteSpace -> if (current.textContains('\n')) return current else current = current.nextSibling
            else -> return current as? PsiWhiteSpace
        }
    }
}

inline fun <reified T : PsiElement> SwiftPsiElement.elementOfTypeAt(index: Int): T? {
    // The ancestor lookup is strict, so it is the nearest T above the leaf at index.
    return findElementAt(index)?.let { PsiTreeUtil.getParentOfType(it, T::class.java, true) }
}

fun SwiftLiteralExpression.invertedBool(): SwiftLiteralExpression? {
    // Only `true` and `false` literals are handled. The new literal is created in this literal's
    // context but not inserted.
    val invertedBoolLiteral = when (this.elementType) {
        SwiftParserTypes.TRUE -> "false"
        SwiftParserTypes.FALSE -> "true"
        else -> return null
    }
    return SwiftPsiElementFactory.getInstance(project).createExpression(invertedBoolLiteral, this) as SwiftLiteralExpression
}

/**
 * Moves up to the enclosing parentheses, if any, and then to the `!` prefix expression applied to the result, if any.
 */
fun SwiftExpression.traverseToParentNotOrParentheses(isSimd: Boolean = false): SwiftExpression {
    var expression: SwiftExpression = this
    // For `x` in `!(x)` the result is `!(x)`. With isSimd, the operator sought is `.!` instead.
    SwiftPsiUtil.getFirstParenthesizedParent(expression)?.let { expression = it }
    val negationWithDiff = expression.appliedPrefixNotExpression(isSimd)
    if (negationWithDiff != null) expression = negationWithDiff
    return expression
}

fun SwiftExpression.appliedPrefixNotExpression(isSimd: Boolean = false): SwiftPrefixExpression? {
    // The nearest prefix ancestor counts only if its operand is exactly this expression, so for
    // `a` in `!(a && b)` it is rejected.
    val notExpression = PsiTreeUtil.getParentOfType(this, SwiftPrefixExpression::class.java, true)
    return if (
        notExpression != null &&
        notExpression.operatorSign.text == notOperatorText(isSimd) &&
        notExpression.expression == this
    ) notExpression
    else null
}

fun notOperatorText(isSimd: Boolean) = if (isSimd) ".!" else "!"

/** Returns comma offset if there is a comma sign around the caret */
fun Editor.findCommaAroundCaret(): Int? {
    val offset = caretModel.offset
    val text = document.charsSequence
    // A comma before the caret (whitespace skipped) wins over one after it. For "a, |b" the caret
    // is at 3 and the result is 1.
    StringUtil.skipWhitespaceBackward(text, offset).let { offsetBefore ->
        val charBefore = offsetBefore - 1
        // Guards against the start of the document.
        if (charBefore < 0) return@let
        if (text[charBefore] == ',') return charBefore
    }
    StringUtil.skipWhitespaceForward(text, offset).let { offsetAfter ->
        if (offsetAfter >= text.length) return@let
        if (text[offsetAfter] == ',') return offsetAfter
    }
    return null
}

inline fun <reified T : PsiElement> PsiElement.parentOfTypeSequence(): Sequence<T> =
  generateSequence(SwiftPsiUtil.nonStrictParentOfType(this, T::class)) {
      PsiTreeUtil.getParentOfType(it, T::class.java, true)
  } as Sequence<T>

/**
 * @param statementOwner is needed when flow stopper needs to be added to a child block, for instance
 *   ```
 *   statementOwner {
 *     ...
 *     block {
 *       block2 {
 *         FLOW_STOPPER <- statementOwner is needed here to properly stop block2 execution
 *       }
 *       statement <- `this` is used here to determine if code flow should be stopped
 *     }
 *   }
 *   ```
 * @return the added code flow stopper statement, or null if no code flow stopper is needed
 */
fun SwiftStatementOwner.addFlowStopperIfNeeded(
  firstStatement: SwiftStatement?,
  statementOwner: SwiftStatementOwner = this
): SwiftStatement? {
    // Nothing is added when hasFlowStopper reports one. avoidResolve is passed as false here.
    if (hasFlowStopper(
        firstStatement = firstStatement,
        statementOwner = statementOwner,
        avoidResolve = false
    )) return null
    return addFlowStopper(statementOwner)
}

fun SwiftStatementOwner.addFlowStopper(statementOwner: SwiftStatementOwner = this): SwiftStatement {
    // For a code block, the keyword is chosen by the block's parent statement, such as its loop or
    // if.
    val parentStatement = if (statementOwner is SwiftCodeBlock) statementOwner.parent else statementOwner
    // A labeled statement such as `outer: for` yields `continue outer`.
    val labelPostfix = (parentStatement.parent as? SwiftLabeledStatement)?.rawName?.let { " $it" } ?: ""
    // The stopper is always added to this, even when statementOwner is a different owner.
    return when (parentStatement) {
        is SwiftLoopStatement -> addStatementWithText("continue$labelPostfix")
        is SwiftSwitchCase,
        is SwiftDoCatchStatement,
        is SwiftIfStatement -> addStatementWithText("break$labelPostfix")
        else -> SwiftReturnUtil.addVoidReturn(this)
    }
}

fun SwiftStatementOwner.removeLastFlowStopperIfRedundant() {
    // Walks back from the last child over whitespace, comments and the brace to the last
    // statement.
    var current = lastChild
    while (current != null) {
        if (current is SwiftStatement) break
        current = current.prevSibling
    }
    // Only a trailing continue, return or break is examined.
    when (current) {
        is SwiftContinueStatement -> current.removeIfRedundant()
        is SwiftReturnStatement -> current.removeIfRedundant()
        is SwiftBreakStatement -> current.removeIfRedundant()
        else -> {}
    }
}

private fun SwiftStatementOwner.addStatementWithText(@NlsSafe text: String) : SwiftStatement {
    // The new statement goes after the last element before the closing brace, so it becomes the
    // block's last statement.
    return addStatementAfter(
      SwiftPsiElementFactory.getInstance(project).createStatement(text),
      SwiftPsiUtil.findElementBeforeClosingBracket(this)
    ) as SwiftStatement
}

private fun SwiftContinueStatement.removeIfRedundant() {
    // Deleted only when isRedundant reports so.
    if (isRedundant()) {
        delete()
    }
}
private fun SwiftBreakStatement.removeIfRedundant() {
    // Deleted only when isRedundant reports so.
    if (isRedundant()) {
        delete()
    }
}

/**
 * Creates an isolated copy of the element and related file (the working copy is committed)
 * and allows modifying it inside the [modification] function.
 *
 * This action is especially useful for intentions that use
 * [com.intellij.codeInsight.intention.IntentionAction.generatePreview],
 * making the [generatePreview] implementation easier.
 *
 * The original element and file are left unchanged.
 */
inline fun <T : PsiElement, U> T.modifyOnCopy(modification: (T) -> U): U {
    // The element is mapped into the preview copy, so the modification only sees the copy.
    val file = IntentionPreviewUtils.obtainCopyForPreview(containingFile)
    val elementCopy = SwiftPsiUtil.inCopiedFile(this, file)
    val fileCopy = elementCopy.containingFile
    val document = fileCopy.viewProvider.document
    val result = modification(elementCopy)
    // Postponed PSI operations must be flushed and the document unblocked before the copy's
    // document can be committed.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)
    PsiDocumentManager.getInstance(project).commitDocument(document)
    return result
}
