/*
 * Decides whether the parentheses around a Swift expression can be dropped, and drops them.
 * takeIfUnnecessary looks at the inner expression's kind and hands it to a finder, which returns
 * the parenthesized expression or null. Every non-null result has passed
 * takeUnlessRemovalBreaksAny, whose token-level checks stop changes to how operators, postfixes
 * and trailing closures bind. The removal functions repeat the check and the removal until nothing
 * changes. The operator-aware overload finds the operator sign again by its offset, because
 * removal replaces the PSI.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.intention.firstExpression
import com.jetbrains.swift.codeinsight.intention.relatedOffsetIfAround
import com.jetbrains.swift.codeinsight.intention.with
import com.jetbrains.swift.codeinsight.intention.SwiftTransformationContext
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftAwaitExpression
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionTypeExpression
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPostfixExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftTryExpression
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

/**
 * Curly braces count as brackets here, so bracketsParent also stops at closure bodies and other
 * blocks.
 */
private val L_PAREN_OR_BRACKET = TokenSet.create(SwiftParserTypes.L_BRACKET, SwiftParserTypes.L_CURLY, SwiftParserTypes.L_PAREN)
private val R_PAREN_OR_BRACKET = TokenSet.create(SwiftParserTypes.R_BRACKET, SwiftParserTypes.R_CURLY, SwiftParserTypes.R_PAREN)

/**
 * The result is the parenthesized expression to unwrap, or null when the parentheses must stay.
 */
fun SwiftParenthesizedExpression.takeIfUnnecessary(): SwiftParenthesizedExpression? {
    // Only the first inner expression decides the result; null means there is no expression
    // inside.
    val element = this.firstExpression() ?: return null
    return when (element) {
        is SwiftComplexOperatorExpression -> findUnnecessaryAroundComplexOperatorExpression(element)
        is SwiftFunctionTypeExpression -> null
        is SwiftLiteralExpression -> findUnnecessaryParenthesesAroundLiteralExpression(element)
        is SwiftUnaryOperatorExpression -> findUnnecessaryParenthesesAroundUnaryOperatorExpression(element)
        is SwiftKeyPathExpression -> findUnnecessaryParenthesesAroundKeyPathExpression(element)
        is SwiftAwaitExpression -> findUnnecessaryParenthesesAroundAwaitExpression(element)
        is SwiftTryExpression -> findUnnecessaryParenthesesAroundTryExpression(element)
        is SwiftOperatorReferenceExpression -> findUnnecessaryParenthesesAroundOperatorReference(element)
        is SwiftCallExpression -> findUnnecessaryParenthesesAroundCallExpression(element)
        else -> findUnnecessaryParenthesesAroundExpression(element)
    }
}

/**
 * Pairs the expression left after removal with an operator sign that belongs to the new tree, so
 * callers can keep working with the same operator.
 */
fun SwiftParenthesizedExpression.removeParenthesesIfUnnecessary(operator: SwiftOperatorSign?): SwiftTransformationContext {
    val expression = this.firstExpression()
    // The operator is stored as an offset inside the inner expression, so it can be found again
    // once that expression is moved into a new node.
    val operatorOffsetOrNull = expression?.relatedOffsetIfAround(operator?.textRange?.startOffset)
    val removed = this.removeParenthesesIfUnnecessary()
    // If nothing was removed, or the operator lay outside the inner expression, the original
    // operator is still the right one to return.
    if (removed === this || operatorOffsetOrNull == null) return removed with operator
    // The replacement tree has the same text as the inner expression, so the stored offset points
    // to the same token there.
    val operatorAfterRemovingParentheses = removed.findElementAt(operatorOffsetOrNull)
        ?.parentOfType<SwiftOperatorSign>()
    return removed with operatorAfterRemovingParentheses
}

/**
 * Removes unnecessary parentheses in a loop, because removing one pair of parentheses
 * may make the removal of another pair possible.
 */
fun SwiftExpression.removeParenthesesIfUnnecessary(): SwiftExpression {
    var expr: SwiftExpression = this
    while (true) {
        if (expr !is SwiftParenthesizedExpression) return expr
        // Ends the loop as soon as the current parentheses are needed; otherwise they are
        // unwrapped and the result is checked again.
        val necessary = expr.takeIfUnnecessary() ?: break
        expr = necessary.removeParentheses()
    }
    return expr
}

/**
 * Returns the expression that now stands where the parentheses were, or this when there is no
 * argument or no expression to unwrap.
 */
fun SwiftParenthesizedExpression.removeParentheses(): SwiftExpression {
    val argument = this.argumentList.argumentList.first() ?: return this
    val expression = argument.expression ?: return this
    // Comments are moved off the argument before the replacement, which would otherwise drop them
    // with the argument.
    SwiftPsiUtil.moveSurroundingComments(argument, this)
    return this.replaceWithExpression(expression)
}

/**
 * Parentheses around a binary or compound operator expression can go either outside any
 * expression, or when the logical-expression comparison says the inner expression keeps its
 * meaning inside the outer one.
 */
fun SwiftParenthesizedExpression.findUnnecessaryAroundComplexOperatorExpression(
    innerExpression: SwiftComplexOperatorExpression
): SwiftParenthesizedExpression? {
    // At statement or argument level no operator precedence can change, so only the token-level
    // checks remain.
    if (parent !is SwiftExpression) {
        return takeUnlessRemovalBreaksAny()
    }
    val parentLogicalExpression = this.resolveAsChildLogicalExpression()
    @Suppress("SENSELESS_COMPARISON")
    if (parentLogicalExpression != null) {
        val childLogicalExpression = innerExpression.resolveLogicalExpression()
        // Removal is allowed only when the inner expression would not need parentheses if put in
        // place of the outer one's child.
        if (!childLogicalExpression.needsParenthesesWhenReplacing(parentLogicalExpression)) {
            return takeUnlessRemovalBreaksAny()
        }
    }
    return null
}

/**
 * Keeps the parentheses around a prefix expression nested in any expression other than a complex
 * operator expression. For example, (-a).b keeps them, while a postfix expression can lose them
 * there.
 */
private fun findUnnecessaryParenthesesAroundUnaryOperatorExpression(
    element: SwiftUnaryOperatorExpression
): SwiftParenthesizedExpression? {
    val isPostfixExpression = element is SwiftPostfixExpression
    val unaryParentheses = findUnnecessaryParenthesesAroundExpression(element) ?: return null
    val unaryParent = unaryParentheses.parent as? SwiftExpression
    if (unaryParent != null && unaryParent !is SwiftComplexOperatorExpression && !isPostfixExpression) {
        return null
    }
    return unaryParentheses
}

private fun findUnnecessaryParenthesesAroundLiteralExpression(
    element: SwiftLiteralExpression
): SwiftParenthesizedExpression? {
    val literalParentheses = findUnnecessaryParenthesesAroundExpression(element) ?: return null
    // Strings and other non-number literals can lose their parentheses once the general checks
    // pass.
    if (element.elementType !in SwiftTokenTypes.NUMBERS) {
        return literalParentheses
    }
    val elementType = element.firstChild?.let { SwiftPsiUtil.getElementType(it) }
    // A negative number keeps its parentheses before a dot or inside a postfix. For example,
    // (-1).magnitude would become -1.magnitude, where the minus takes in the member access.
    if (elementType == SwiftParserTypes.MINUS) {
        if (SwiftPsiUtil.isFollowedByDot(literalParentheses) || literalParentheses.parent is SwiftPostfixExpression) {
            return null
        }
    }
    return literalParentheses
}

private fun findUnnecessaryParenthesesAroundKeyPathExpression(
    element: SwiftKeyPathExpression
): SwiftParenthesizedExpression? {
    val keyPathParentheses = findUnnecessaryParenthesesAroundExpression(element) ?: return null
    // Without the parentheses, a following postfix or dot would become part of the key path
    // itself.
    if (keyPathParentheses.parent is SwiftPostfixExpression || SwiftPsiUtil.isFollowedByDot(keyPathParentheses)) {
        return null
    }
    return keyPathParentheses
}

private fun findUnnecessaryParenthesesAroundAwaitExpression(
    element: SwiftAwaitExpression
): SwiftParenthesizedExpression? {
    val awaitParentheses = findUnnecessaryParenthesesAroundExpression(element) ?: return null
    // await loses its parentheses only at statement level or directly under try, as in try (await
    // f()) becoming try await f(). It never does so before a dot, which would move the member
    // access inside the await.
    if ((awaitParentheses.parent !is SwiftExpression || awaitParentheses.parent is SwiftTryExpression) && !SwiftPsiUtil.isFollowedByDot(awaitParentheses)) {
        return awaitParentheses
    }
    return null
}

private fun findUnnecessaryParenthesesAroundTryExpression(
    element: SwiftTryExpression
): SwiftParenthesizedExpression? {
    val tryParentheses = findUnnecessaryParenthesesAroundExpression(element) ?: return null
    // try must stand outside any expression, because unwrapping it inside one changes how far it
    // reaches.
    if (tryParentheses.parent !is SwiftExpression && !SwiftPsiUtil.isFollowedByDot(tryParentheses)) {
        return tryParentheses
    }
    return null
}

private fun findUnnecessaryParenthesesAroundOperatorReference(
    element: SwiftOperatorReferenceExpression
): SwiftParenthesizedExpression? {
    val operatorParentheses = findUnnecessaryParenthesesAroundExpression(element)
    // Only an operator passed as an argument, such as (+) in reduce(0, (+)), can lose its
    // parentheses. Anywhere else they are kept.
    return operatorParentheses?.takeIf { it.parent is SwiftArgument }
}

private fun findUnnecessaryParenthesesAroundExpression(
    expression: SwiftExpression
): SwiftParenthesizedExpression? {
    return SwiftPsiUtil.getFirstParenthesizedParent(expression)?.takeUnlessRemovalBreaksAny()
}

private fun findUnnecessaryParenthesesAroundCallExpression(
    element: SwiftCallExpression
): SwiftParenthesizedExpression? {
    val parentheses = SwiftPsiUtil.getFirstParenthesizedParent(element)?.takeUnlessRemovalBreaksAny()

    val parent = parentheses?.parent as? SwiftCallExpression
    // If the outer call has a trailing closure, unwrapping would attach that closure to the inner
    // call instead, as in (f()) { }.
    if (parent?.tailClosure != null) return null

    return parentheses
}

/**
 * Returns this expression unless removing its parentheses would break the surrounding code.
 */
private fun SwiftParenthesizedExpression.takeUnlessRemovalBreaksAny(): SwiftParenthesizedExpression? {
    // The unary and operator check runs first, and the trailing-closure subtree scan runs only if
    // it passes.
    return this
        .takeUnlessRemovalBreaksUnaryOperatorParent()
        ?.takeUnlessRemovalBreaksMultipleTrailingClosure()
}

private fun SwiftParenthesizedExpression.takeUnlessRemovalBreaksUnaryOperatorParent(): SwiftParenthesizedExpression? {
    // the postfix operator would apply to a different expression without the parentheses
    if (parent is SwiftPostfixExpression && this.hasVisibleElementBetweenArgumentAndParenthesis(forward = true)) {
        return null
    }
    // the prefix operator would apply to a different expression without the parentheses
    if (hasPrefixOperatorOnLeftSide(this) && this.hasVisibleElementBetweenArgumentAndParenthesis(forward = false)) {
        return null
    }
    if (removalBreaksOperatorsAroundParentheses(this)) {
        return null
    }
    return this
}

/**
 * Walks up through expression ancestors while each node is its parent's first child, looking for
 * an enclosing prefix expression.
 */
private fun hasPrefixOperatorOnLeftSide(element: PsiElement): Boolean {
    var current = element
    var isAlwaysFirstChild = true
    // Any previous sibling, whitespace included, means some text comes before the node, so the
    // prefix operator does not sit directly at its left edge.
    while (current.parent is SwiftExpression && current.parent !is SwiftPrefixExpression) {
        if (current.prevSibling != null) isAlwaysFirstChild = false
        current = current.parent
    }
    return current.parent is SwiftPrefixExpression && isAlwaysFirstChild
}

/**
 * Checks whether the visible leaf next to the first argument (after it when [forward], before it otherwise)
 * is something other than the closing or opening parenthesis.
 */
private fun SwiftParenthesizedExpression.hasVisibleElementBetweenArgumentAndParenthesis(forward: Boolean): Boolean {
    // A parenthesized expression is assumed to have at least one argument here; the leaf that
    // follows or precedes it is compared with the matching parenthesis.
    val argument = this.argumentList.argumentList.first()
    val visibleLeaf = when (forward) {
        true -> PsiTreeUtil.nextVisibleLeaf(argument)
        false -> PsiTreeUtil.prevVisibleLeaf(argument)
    }
    val nextTokenType = when (forward) {
        true -> SwiftParserTypes.R_PAREN
        false -> SwiftParserTypes.L_PAREN
    }
    // Returns true for a tuple such as (a, b), where a comma rather than ) follows the first
    // argument.
    return visibleLeaf?.let { SwiftPsiUtil.getElementType(it) } != nextTokenType
}

/**
 * let a = (2 + 2)*2 => let a = 2 + 2*2;
 */
private fun removalBreaksOperatorsAroundParentheses(parenthesizedExpression: SwiftParenthesizedExpression): Boolean {
    return removalBreaksOperatorsAround(PsiTreeUtil.getDeepestVisibleFirst(parenthesizedExpression)) ||
            removalBreaksOperatorsAround(PsiTreeUtil.getDeepestVisibleLast(parenthesizedExpression))
}

/**
 * Checks one parenthesis token to see whether the leaves on both sides of it would fuse or rebind
 * once it is gone. Whitespace next to the parenthesis ends the check with false.
 */
private fun removalBreaksOperatorsAround(parenthesis: PsiElement?): Boolean {
    parenthesis ?: return false
    val prevLeaf = PsiTreeUtil.prevLeaf(parenthesis) ?: return false
    val nextLeaf = PsiTreeUtil.nextLeaf(parenthesis) ?: return false
    // Only a leaf inside an operator sign, right before the parenthesis, can start a problem.
    val leftOperator = PsiTreeUtil.getParentOfType(prevLeaf, SwiftOperatorSign::class.java, true) ?: return false
    // Two operators that touch after removal would be read as one. For example, x+(-1) would
    // become x+-1.
    if (PsiTreeUtil.getParentOfType(nextLeaf, SwiftOperatorSign::class.java, true) != null) {
        return true // found operator sign on the right side
    }

    when (nextLeaf.node.elementType) {
        // An operator followed by [ that belongs to a subscript would take the subscript along, as
        // in (a!)[0].
        SwiftParserTypes.L_BRACKET -> {
            return PsiTreeUtil.getParentOfType(nextLeaf, SwiftSubscriptExpression::class.java, true) != null
        }

        // A dot is a problem only when the left operator starts with a dot, because Swift then
        // reads the following dot as part of that operator.
        SwiftParserTypes.DOT -> {
            return TreeUtil.findFirstLeaf(leftOperator.node)?.elementType == SwiftParserTypes.DOT
        }

        // A minus that belongs to a negative number literal would join the operator on its left.
        SwiftParserTypes.MINUS -> {
            val rightLiteral = PsiTreeUtil.getParentOfType(nextLeaf, SwiftLiteralExpression::class.java, true)
                ?: return false
            return rightLiteral.elementType in SwiftTokenTypes.NUMBERS
        }
    }

    return false
}


/**
 * Inside a condition clause, a call with several trailing closures must not lose the parentheses
 * that hold it; parentheses nested in other parentheses, or outside any condition clause, are not
 * restricted.
 */
private fun SwiftParenthesizedExpression.takeUnlessRemovalBreaksMultipleTrailingClosure(): SwiftParenthesizedExpression? {
    /**
     * while countDownFrom((a, b)) { } { }
     * after smart simplify -> (a, b) { } — produces an error
     *
     * while countDownFrom({ () -> Int in 0 }) { } { }
     * after smart simplify -> { () -> Int in 0 } { } - produces no error
     */
    if (PsiTreeUtil.getParentOfType(this, SwiftParenthesizedExpression::class.java, true) != null) {
        return this
    }
    if (PsiTreeUtil.getParentOfType(this, SwiftConditionClause::class.java, true) == null) {
        return this
    }

    // The scan does not look inside a call it collects, so nested calls in its closures are never
    // checked.
    val candidates = mutableListOf<SwiftCallExpression>()
    accept(object : SwiftRecursiveVisitor() {
        override fun visitCallExpression(o: SwiftCallExpression) {
            if (o.hasMultipleTrailingClosures()) {
                candidates.add(o)
            } else {
                super.visitCallExpression(o)
            }
        }
    })

    val prevParenRange = this.getArgumentList()
    // A collected call breaks the condition only when no other bracket or brace pair lies between
    // it and these parentheses.
    val anyMoveBreaks = candidates.any { it.bracketsParent(root = this) === prevParenRange }
    if (anyMoveBreaks) return null
    return this
}

/**
 * A null trailing-closure list counts as none.
 */
private fun SwiftCallExpression.hasMultipleTrailingClosures(): Boolean {
    val trailingClosures = trailingClosureArgumentList ?: return false
    return trailingClosures.size > 1
}

/**
 * Returns the nearest node, starting from this element itself, whose first and last children are
 * matching kinds of brackets. If no such node lies below the root, the root is returned.
 */
private fun PsiElement.bracketsParent(root: SwiftParenthesizedExpression): PsiElement {
    var current = this
    while (current != root) {
        if (SwiftPsiUtil.getElementType(current.firstChild) in L_PAREN_OR_BRACKET && SwiftPsiUtil.getElementType(current.lastChild) in R_PAREN_OR_BRACKET) {
            return current
        }
        current = current.parent
    }
    return current
}
