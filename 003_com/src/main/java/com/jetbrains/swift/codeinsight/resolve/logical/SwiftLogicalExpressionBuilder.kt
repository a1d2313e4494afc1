/*
 * Turns the flat operand and operator children of a Swift complex operator expression into a tree
 * of logical expression nodes. Each operator gets a precedence, the operators are ordered from
 * highest to lowest, and each one is folded in turn with its neighbouring operands. A `nodes` list
 * has one slot per operand. Folding an operator replaces every slot that holds its operands with
 * the new node, so later operators pick up finished subtrees. Casts, type checks and ternaries get
 * their own node kinds, and each node keeps the child elements found between its operands.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.psi.SwiftAsOperator
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIsOperator
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence

class SwiftLogicalExpressionBuilder(original: SwiftComplexOperatorExpression) {
    private val operators = original.binaryOperatorSequence().toList()
    /**
     * Group i holds the children after operator i-1 and before operator i, so n operators give n+1
     * groups, one per operand.
     */
    private val childrenSplitByOperators: List<List<PsiElement>> = SwiftPsiUtil.getChildSequence(original).split { it is SwiftBinaryOperator }
    /**
     * Group i+1 holds what lies between operand i and operand i+1, such as operator i and its
     * surrounding elements, and this is the element list that the node built for operator i
     * receives.
     */
    private val childrenSplitByLeaves: List<List<PsiElement>> = SwiftPsiUtil.getChildSequence(original).split { it.isLeaf() }

    /**
     * A slot stays null when its operand is a type element or an error element rather than an
     * expression, for example the type after `as`.
     */
    private val nodes: MutableList<SwiftLogicalExpression?> = childrenSplitByOperators.asSequence()
            .map { it.firstLeaf() }
            .map { node -> (node as? SwiftExpression)?.let { SwiftLogicalExpressionLeaf(it) } }
            .toMutableList()

    private val defaultPrecedence by lazy(LazyThreadSafetyMode.NONE) {
        SwiftOperatorUtils.getDefaultPrecedence(SwiftContext.of(original))
    }

    private val castingPrecedence by lazy(LazyThreadSafetyMode.NONE) {
        SwiftOperatorUtils.getIsPrecedence(SwiftContext.of(original))
    }

    /**
     * Needs at least one binary operator, because `order.last()` throws on an empty list; the
     * operator ordered last is applied last, so its slot ends up holding the root.
     */
    fun build(): SwiftLogicalExpression {
        val precedences = getPrecedences(operators)
        val order = sortPrecedences(precedences)

        for (index in order) {
            val operator = operators[index]

            when (SwiftPsiUtil.getElementType(operator)) {
                SwiftParserTypes.AS_OPERATOR -> buildAsNode(index)
                SwiftParserTypes.IS_OPERATOR -> buildIsNode(index)

                SwiftParserTypes.BINARY_OPERATOR -> buildBinaryNode(index, precedences)

                SwiftParserTypes.QUESTION_OPERATOR -> buildTernary(index)
                SwiftParserTypes.COLON_OPERATOR -> {} // already handled by ternary expression
                else -> throw IllegalArgumentException("Unhandled binary operator type $operator")
            }
        }
        return nodes[order.last()]!!
    }

    private fun getPrecedences(operators: List<SwiftBinaryOperator>): List<SwiftOperatorPrecedence> {
        val precedences = mutableListOf<SwiftOperatorPrecedence>()
        var previousWasCastingPrecedence = false

        for (operator in operators)
        {
            val precedence = operator.precedence ?: defaultPrecedence
            var adjustedPrecedence = precedence

            // After `as` or `is`, an operator that outranks casting is lowered to the default
            // precedence, so it is not ranked above the cast whose type operand it follows.
            if (previousWasCastingPrecedence
                && adjustedPrecedence.compareWith(castingPrecedence) == SwiftOperatorPrecedence.Order.HIGHER)
                adjustedPrecedence = defaultPrecedence
            precedences.add(adjustedPrecedence)

            previousWasCastingPrecedence = operator is SwiftAsOperator || operator is SwiftIsOperator
        }
        return precedences
    }

    private fun sortPrecedences(precedences: List<SwiftOperatorPrecedence>): List<Int> {
        // Indices are sorted rather than precedences: higher precedence comes first, and ties go
        // left to right unless both sides are right-associative, in which case they go right to
        // left, so for a = b = c with a right-associative `=` index 1 comes before index 0, giving
        // a = (b = c).
        val ordered = precedences.indices.sortedWith { a, b ->
            val p1 = precedences[a]
            val p2 = precedences[b]

            when (p1.compareWith(p2)) {
                SwiftOperatorPrecedence.Order.HIGHER -> -1
                SwiftOperatorPrecedence.Order.LOWER -> 1
                else -> {
                    return@sortedWith if (p1.associativity === SwiftOperatorAssociativity.right && p2.associativity === SwiftOperatorAssociativity.right) b.compareTo(a)
                    else a.compareTo(b)
                }
            }
        }
        return ordered
    }

    private fun buildAsNode(index: Int) {
        val leftNode = nodes[index]!!
        // The right operand is a type whose slot in nodes is null, so the new node is also written
        // into slot index+1 directly, besides replacing the left operand's slots.
        val type = childrenSplitByOperators[index + 1].firstLeaf() as SwiftTypeElement
        val nodeElements = childrenSplitByLeaves[index + 1] + type
        val node = SwiftLogicalAsExpression(nodeElements, operators[index] as SwiftAsOperator, leftNode)
        replaceNode(node.left, node)
        nodes[index + 1] = node
    }

    private fun buildIsNode(index: Int) {
        val leftNode = nodes[index]!!
        val type = childrenSplitByOperators[index + 1].firstLeaf() as SwiftTypeElement
        val nodeElements = childrenSplitByLeaves[index + 1] + type
        val node = SwiftLogicalIsExpression(nodeElements, operators[index] as SwiftIsOperator, leftNode)
        replaceNode(node.left, node)
        nodes[index + 1] = node
    }

    private fun buildBinaryNode(index: Int, precedences: List<SwiftOperatorPrecedence>) {
        val leftNode = nodes[index]!!
        val rightNode = nodes[index + 1]!!
        // Receives the adjusted precedence from getPrecedences, not the operator's declared one.
        val node = SwiftLogicalBinaryExpression(childrenSplitByLeaves[index + 1], operators[index], precedences[index], leftNode, rightNode)
        replaceNode(node.left, node)
        replaceNode(node.right, node)
    }

    private fun buildTernary(index: Int) {
        // The `?` at index pairs with a `:` at index+1, and the slot after the colon is the third
        // operand, which is null when there is no colon. Group index+2 of childrenSplitByLeaves
        // holds the elements around the colon.
        val operator2 = operators.getOrNull(index + 1)
        assert(operator2 == null || SwiftPsiUtil.getElementType(operator2) == SwiftParserTypes.COLON_OPERATOR)
        val leftNode = nodes[index]!!
        val middleNode = nodes[index + 1]!!
        val rightNode = if (operator2 != null) nodes[index + 2] else null
        val operator1Elements = childrenSplitByLeaves[index + 1]
        val operator2Elements = childrenSplitByLeaves[index + 2]
        val node = SwiftLogicalTernaryExpression(operator1Elements, operators[index], operator2Elements, operator2, leftNode, middleNode, rightNode)
        replaceNode(node.left, node)
        replaceNode(node.middle, node)
        node.right?.let { replaceNode(it, node) }
    }

    private fun replaceNode(old: SwiftLogicalExpression, expression: SwiftLogicalExpression) {
        // Compares by identity, so every slot that already pointed at the old subtree is
        // redirected, not only the neighbouring one, and a later operator reaching any part of a
        // merged range gets the whole subtree.
        nodes.replaceAll { if (it === old) expression else it }
    }
}

private fun PsiElement.isLeaf(): Boolean =
  when (this) {
    is SwiftExpression, is SwiftTypeElement -> true
    // an error element stands for a missing operand unless it directly follows one
    is PsiErrorElement -> this.prevSibling?.isLeaf() != true
    else -> false
  }

/**
 * Throws NoSuchElementException when a group contains no leaf.
 */
private fun List<PsiElement>.firstLeaf(): PsiElement =
  first { it.isLeaf() }

/**
 * n separators give n+1 lists and the separators themselves are dropped; for example [a, +, b]
 * split at operators gives [[a], [b]], while adjacent separators produce an empty list.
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

/**
 * Keeps only the binary operator children, in child order, which is the order the builder indexes
 * its operand groups by.
 */
fun SwiftComplexOperatorExpression.binaryOperatorSequence(): Sequence<SwiftBinaryOperator> =
    SwiftPsiUtil.getChildSequence(this).filterIsInstance<SwiftBinaryOperator>()
