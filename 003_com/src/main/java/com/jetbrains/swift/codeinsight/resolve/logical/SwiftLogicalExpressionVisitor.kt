/*
 * Double-dispatch callbacks, one per logical expression kind; each kind's accept calls its
 * matching method, as SwiftLogicalIsExpression.accept calls visitIsExpression.
 */
package com.jetbrains.swift.codeinsight.resolve.logical

interface SwiftLogicalExpressionVisitor {

    fun visitLeaf(leaf: SwiftLogicalExpressionLeaf)
    fun visitAsExpression(expression: SwiftLogicalAsExpression)
    fun visitIsExpression(expression: SwiftLogicalIsExpression)
    fun visitBinaryExpression(expression: SwiftLogicalBinaryExpression)
    fun visitTernaryExpression(expression: SwiftLogicalTernaryExpression)
}
