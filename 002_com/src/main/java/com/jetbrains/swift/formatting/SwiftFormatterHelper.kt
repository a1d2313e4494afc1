/*
 * Decides whether a braced block may stay on one line. Its text must have no newline and it must
 * have at most three essential children. The code style setting that applies is then chosen from
 * the parent's element type.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftFormatterHelper(private val settings: CommonCodeStyleSettings, private val swiftSettings: SwiftCodeStyleSettings) {

    fun keepBlockInSingleLine(node: ASTNode): Boolean =
        !node.text.contains("\n") && countClosureElements(node) <= 3 && when (node.treeParent?.elementType ?: return false) {
            in SwiftTokenTypes.CLASS_CHILDREN_METHOD_LIKE, in SwiftTokenTypes.MODIFIERS, SwiftParserTypes.IMPLICIT_GETTER_CLAUSE ->
                settings.KEEP_SIMPLE_METHODS_IN_ONE_LINE
            else -> {
                val isClosure = node.elementType == SwiftParserTypes.CLOSURE_EXPRESSION
                val isBlock = node.elementType == SwiftParserTypes.CODE_BLOCK
                when {
                    // A closure passed as an argument uses the Swift-specific setting; any other
                    // closure or code block uses the common setting, and other node kinds never
                    // stay on one line.
                    isClosure && node.treeParent?.elementType == SwiftParserTypes.ARGUMENT -> swiftSettings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE_IF_ARGUMENT
                    isClosure || isBlock -> settings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE
                    else -> false
                }
            }
        }

    /**
     * Counts direct children only, skipping inessential ones and the closure signature, so
     * `in`-clause parameters do not count towards the limit of three.
     */
    private fun countClosureElements(node: ASTNode): Long {
        return node.getChildren(null).filter { n ->
            !SwiftTreeUtils.isInessential(n) && n.elementType !== SwiftParserTypes.CLOSURE_SIGNATURE
        }.count().toLong()
    }
}
