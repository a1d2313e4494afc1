/*
 * Turns operator declarations and precedence group declarations into symbols and hands each one to
 * process. The public entry walks the direct children of a node and dispatches on each child's
 * element type, ignoring any other kind. An operator declaration becomes a Swift3OperatorSymbol
 * built from its sign, its kind and an optional precedence group name. A precedence group
 * declaration becomes a SwiftPrecedenceGroupSymbolImpl, built by folding its child clauses into an
 * assignment flag, an associativity and two lists of group references.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity
import com.jetbrains.swift.symbols.impl.Swift3OperatorSymbol
import com.jetbrains.swift.symbols.impl.SwiftPrecedenceGroupSymbolImpl

internal class OperatorBuilder<T>(delegate: SwiftSymbolBuilderState<T>)
    : SwiftSymbolBuilderBase<T>(delegate) {

    companion object {
        /**
         * Builds a fresh OperatorBuilder around the receiver state, runs the block on it and
         * returns the block's result; because the function is inline and the block is not
         * crossinline, the block may return from the caller.
         */
        internal inline fun <T : Any, R> SwiftSymbolBuilderState<T>.withOperatorBuilder(
                block: OperatorBuilder<T>.() -> R
        ): R = OperatorBuilder(this).block()
    }

    fun processOperatorsAndPrecedenceGroupsOnlyOfMainFileOfSwiftModuleWithGroups(element: T) {
        // Only direct children are inspected, so declarations nested deeper in the tree are not
        // reached through this call.
        element.children.forEach { processOperatorOrPrecedenceGroup(it, this.type(it)) }
    }

    fun processOperatorOrPrecedenceGroup(element: T, tt: IElementType) {
        when(tt) {
            SwiftParserTypes.OPERATOR_DECLARATION -> processOperatorDeclaration(element)
            SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION -> processPrecedenceGroupDeclaration(element)
            else -> {}
        }
    }

    private fun processOperatorDeclaration(element: T) {
        assertType(element, SwiftParserTypes.OPERATOR_DECLARATION)

        // A declaration with no operator sign produces no symbol at all, and process is not
        // called.
        val nameElement = element.getChildByType(SwiftParserTypes.OPERATOR_SIGN) ?: return
        // When the declaration has no kind keyword child, the kind defaults to infixOperator.
        val kind = element.getChildByType(SwiftParserTypes.OPERATOR_KIND)
                ?.let { SwiftOperatorUtils.getOperatorDeclarationKind(it.nodeText()) }
                ?: SwiftDeclarationKind.infixOperator
        // Null when the declaration names no precedence group.
        val precedenceGroupName = element.getChildByType(SwiftParserTypes.PRECEDENCE_GROUP_NAME)?.nodeText()

        val symbol = Swift3OperatorSymbol(
                element.props(nameElement),
                precedenceGroupName,
                kind
        )

        process(symbol)
    }

    /**
     * Matching is by substring, and "left" is tested before "right". For example, a clause whose
     * text contains "left" gives left; a missing clause, or text containing neither word, gives
     * none.
     */
    private fun getAssociativity(associativityClause: T?): SwiftOperatorAssociativity {
        if (associativityClause == null)
            return SwiftOperatorAssociativity.none

        val text = associativityClause.nodeText()
        return when {
            text.contains("left") -> SwiftOperatorAssociativity.left
            text.contains("right") -> SwiftOperatorAssociativity.right
            else -> SwiftOperatorAssociativity.none
        }
    }

    private fun processPrecedenceGroupDeclaration(element: T) {
        // A group without an identifier child is skipped entirely, and nothing is processed.
        val name = element.getChildByType(SwiftParserTypes.IDENTIFIER)
                ?: return

        var isAssignment = false
        var associativity = SwiftOperatorAssociativity.none
        val lowerThan = mutableListOf<SwiftPrecedenceGroupReference>()
        val higherThan = mutableListOf<SwiftPrecedenceGroupReference>()

        // Children are scanned in source order. A later assignment or associativity clause
        // overwrites an earlier one, while relation clauses keep adding to their lists.
        element.children.forEach { child ->
            when(this.type(child)) {
                // Parses the text of the TRUE or FALSE token with toBoolean; when no such token is
                // present, the previous value is kept.
                SwiftParserTypes.PRECEDENCE_GROUP_ASSIGNMENT ->
                    isAssignment = child
                            .getChildByType(TokenSet.create(SwiftParserTypes.TRUE, SwiftParserTypes.FALSE))
                            ?.nodeText()
                            ?.toBoolean()
                            ?: isAssignment

                SwiftParserTypes.PRECEDENCE_GROUP_ASSOCIATIVITY ->
                    associativity = getAssociativity(child)

                SwiftParserTypes.PRECEDENCE_GROUP_RELATION -> {
                    // Throws IllegalArgumentException if a relation clause has no identifier
                    // keyword, which aborts building this group.
                    val relationKeyword =
                            requireNotNull(child.getChildByType(SwiftParserTypes.IDENTIFIER))
                    val groups = child.getChildrenByType(SwiftParserTypes.PRECEDENCE_GROUP_NAME).map { createPrecedenceGroupReference(it) }
                    val relationName = relationKeyword.nodeText()

                    when {
                        // Keywords are compared exactly. Any other keyword is logged as an error,
                        // and its group names are dropped without stopping the scan.
                        relationName == "lowerThan" -> lowerThan.addAll(groups)
                        relationName == "higherThan" -> higherThan.addAll(groups)
                        else -> OCLog.LOG.error("Unknown precedence relation keyword: $relationName")
                    }
                }

                else -> {}
            }
        }

        val symbol = SwiftPrecedenceGroupSymbolImpl(
                element.props(name),
                isAssignment,
                associativity,
                lowerThan,
                higherThan
        )

        process(symbol)
    }

    private fun createPrecedenceGroupReference(element: T): SwiftPrecedenceGroupReference {
        assertType(element, SwiftParserTypes.PRECEDENCE_GROUP_NAME)
        // The reference carries only the group's name text and projectFile.
        return SwiftPrecedenceGroupReference(element.nodeText(), projectFile)
    }
}
