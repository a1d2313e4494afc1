/*
 * Classifies a Swift body's return pattern by walking its statements recursively. Statement
 * sequences are folded with plus starting from None. Alternative branches (if branches, switch
 * cases, do/catch blocks, #if directives) are folded with div starting from Throws. Both folds
 * stop as soon as Unmatched appears, because neither operator can turn Unmatched into anything
 * else.
 */
@file:JvmName("SwiftInlineFunctionReturnCountKt")

package com.jetbrains.swift.refactoring.inline.function

import com.intellij.util.containers.addIfNotNull
import com.jetbrains.swift.psi.SwiftCatchClause
import com.jetbrains.swift.psi.SwiftControlTransferStatement
import com.jetbrains.swift.psi.SwiftDeclarationOwner
import com.jetbrains.swift.psi.SwiftDeferStatement
import com.jetbrains.swift.psi.SwiftDiagnosticDirectiveStatement
import com.jetbrains.swift.psi.SwiftDoCatchStatement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftImportDeclaration
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftLineControlStatement
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftProtocolMemberDeclaration
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftThrowStatement

fun SwiftDoCatchStatement.countDoCatchStatementReturn(): SwiftInlineFunctionReturnCount {
    val list = mutableListOf<SwiftStatementOwner>()
    // The do block and each catch block are treated as alternative branches, and missing blocks
    // are skipped.
    list.addIfNotNull(codeBlock)
    catchClauseList.mapNotNullTo(list, SwiftCatchClause::getCodeBlock)
    return list.countStatementOwnersReturn()
}

fun SwiftStatementOwner.countStatementOwnerReturn(): SwiftInlineFunctionReturnCount {
    // e.g. [expression, return] gives None + None = None, then None + Matched = Matched; [return,
    // expression] gives Unmatched and returns at once.
    return statements.asSequence()
        .map(SwiftStatement::countStatementReturn)
        .fold(SwiftInlineFunctionReturnCount.None) { acc, v ->
            val count = acc + v
            if (count == SwiftInlineFunctionReturnCount.Unmatched) {
                // Non-local return out of the inline fold, skipping the remaining statements.
                return SwiftInlineFunctionReturnCount.Unmatched
            }
            count
        }
}

private fun SwiftStatement.countStatementReturn(): SwiftInlineFunctionReturnCount {
    // when tests branches in order, so the specific kinds above the SwiftStatementOwner branch
    // take precedence for statements that match both; any unlisted kind counts as Unmatched.
    return when (this) {
        is SwiftReturnStatement -> SwiftInlineFunctionReturnCount.Matched

        is SwiftIfStatement -> countIfStatementReturn()

        is SwiftSwitchStatement -> switchCaseList.countStatementOwnersReturn()

        is SwiftDoCatchStatement -> countDoCatchStatementReturn()

        is SwiftIfDirective -> countIfDirectiveReturn()

        is SwiftImportDeclaration,
        is SwiftProtocolMemberDeclaration,
        is SwiftLoopStatement,
        is SwiftControlTransferStatement,
        is SwiftDeferStatement,
        is SwiftGuardStatement -> SwiftInlineFunctionReturnCount.Unmatched

        is SwiftStatementOwner -> countStatementOwnerReturn()

        is SwiftLabeledStatement -> statement?.countStatementReturn() ?: SwiftInlineFunctionReturnCount.None

        is SwiftDeclarationOwner,
        is SwiftLineControlStatement,
        is SwiftDiagnosticDirectiveStatement,
        is SwiftExpression -> SwiftInlineFunctionReturnCount.None

        is SwiftThrowStatement -> SwiftInlineFunctionReturnCount.Throws

        else -> SwiftInlineFunctionReturnCount.Unmatched
    }
}

private fun List<SwiftStatementOwner>.countStatementOwnersReturn(): SwiftInlineFunctionReturnCount {
    // Without this guard an empty list, such as a switch with no cases, would yield the fold's
    // seed Throws.
    if (size == 0) {
        return SwiftInlineFunctionReturnCount.None
    }
    return asSequence()
        .map(SwiftStatementOwner::countStatementOwnerReturn)
        .fold(SwiftInlineFunctionReturnCount.Throws) { acc, v ->
            val count = acc / v
            if (count == SwiftInlineFunctionReturnCount.Unmatched) {
                return SwiftInlineFunctionReturnCount.Unmatched
            }
            count
        }
}

private fun SwiftIfStatement.countIfStatementReturn(): SwiftInlineFunctionReturnCount {
    val owners = collectStatementOwners()
    val count = owners.countStatementOwnersReturn()
    // A lone collected branch that returns is downgraded to Unmatched; with two or more branches
    // the combined count stands.
    if (owners.size == 1 && count == SwiftInlineFunctionReturnCount.Matched) {
        return SwiftInlineFunctionReturnCount.Unmatched
    }
    return count
}

private fun SwiftIfDirective.countIfDirectiveReturn(): SwiftInlineFunctionReturnCount {
    // The directive's branches are combined as alternatives, without the single-branch rule used
    // for if.
    return collectStatementOwners().countStatementOwnersReturn()
}
