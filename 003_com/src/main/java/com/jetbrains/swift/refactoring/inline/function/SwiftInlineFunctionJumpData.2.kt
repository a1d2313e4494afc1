package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.DebugUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.refactoring.inline.SwiftInlineError

/**
 * Only SingleReturn depends on the flag: its result variable is created just when an extra do
 * block is needed. The other variants ignore the flag.
 */
fun SwiftInlineFunctionResultVariable.shouldCreate(needsExtraDoBlock: Boolean) = when (this) {
    SwiftInlineFunctionResultVariable.NotCreate -> false
    SwiftInlineFunctionResultVariable.Create -> true
    SwiftInlineFunctionResultVariable.CreateNullable -> true
    SwiftInlineFunctionResultVariable.SingleReturn -> needsExtraDoBlock
}

/**
 * Defer statements get a wrapping do block, except when the exit statement is ReReturn.
 */
fun shouldAddDoBlockForDefer(hasDeferStatements: Boolean, explicitExitStatement: SwiftInlineFunctionExitStatement) =
    hasDeferStatements && explicitExitStatement != SwiftInlineFunctionExitStatement.ReReturn

/**
 * A statement starting with a closure needs the do block only when the reference is top level.
 */
fun shouldAddDoBlockForClosureTopLevelStatement(hasStatementStartingWithClosure: Boolean,
                                                refData: SwiftInlineFunctionReferenceData) =
    hasStatementStartingWithClosure && refData.isTopLevel

// Code block of the `label: do { ... }` statement added last; null when the last statement is not labeled
val SwiftStatementOwner?.labeledCodeBlock: SwiftCodeBlock?
    get() {
        val addedLabeledStatement = this?.statements?.lastOrNull() as? SwiftLabeledStatement ?: return null
        // A trailing labeled statement must wrap a do statement. Otherwise the PSI dump is logged
        // and the refactoring exits with UnexpectedError.
        val addedDoStatement = addedLabeledStatement.statement as? SwiftDoCatchStatement
            ?: run {
                OCLog.LOG.error("Added labeled statement has to contain inner do statement",
                                Attachment("invalid-psi.txt", DebugUtil.psiToString(addedLabeledStatement, true)))
                SwiftInlineError.UnexpectedError.exit()
            }
        return addedDoStatement.codeBlock
            ?: run {
                OCLog.LOG.error("Added labeled statement has to contain inner code block",
                                Attachment("invalid-psi.txt", DebugUtil.psiToString(addedDoStatement, true)))
                SwiftInlineError.UnexpectedError.exit()
            }
    }

/**
 * Returns null when the result is unused, so no reference to the result variable is built.
 */
fun SwiftPsiElementFactory.createResultExpression(name: String, isResultUsed: Boolean, context: PsiElement): SwiftExpression? =
    if (isResultUsed) createReferenceExpression(name, emptyList(), context) else null

/**
 * Branch order matters. When the declaration is not modified, no variable is created even for
 * NoExit. Null suppression yields CreateNullable before the exit kind is looked at.
 */
fun SwiftInlineFunctionExitStatement.toSwiftInlineFunctionResultVariable(refData: SwiftInlineFunctionReferenceData) =
    when {
        !refData.modifyDeclaration -> SwiftInlineFunctionResultVariable.NotCreate
        this == SwiftInlineFunctionExitStatement.NoExit -> SwiftInlineError.NoReturnStatement.exit()
        refData.isSuppressedWithNull -> SwiftInlineFunctionResultVariable.CreateNullable
        else -> when (this) {
            SwiftInlineFunctionExitStatement.AlwaysThrow -> SwiftInlineFunctionResultVariable.Create
            SwiftInlineFunctionExitStatement.SingleReturn -> SwiftInlineFunctionResultVariable.SingleReturn
            SwiftInlineFunctionExitStatement.ReReturn -> SwiftInlineFunctionResultVariable.NotCreate
            SwiftInlineFunctionExitStatement.MultipleReturns -> SwiftInlineFunctionResultVariable.Create
            else -> SwiftInlineError.NoReturnStatement.exit()
        }
    }
