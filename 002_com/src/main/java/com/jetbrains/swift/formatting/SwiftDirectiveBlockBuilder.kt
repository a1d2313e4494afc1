/*
 * Turns a node's children into formatting blocks, collected in `blocks` in the order the add
 * methods are called. An `#if` directive node gets no block of its own: its non-whitespace
 * children are flattened into blocks of the same parent. Marker tokens get zero indent, and other
 * children get their indent from `indentProcessor`. The `alignment` wrapper and the current
 * variable group persist across calls, so consecutive declarations can share one alignment group.
 * Subclasses decide how each block is built.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

abstract class SwiftDirectiveBlockBuilder(private val settings: CommonCodeStyleSettings,
                                          private val swiftSettings: SwiftCodeStyleSettings,
                                          private val indentProcessor: SwiftIndentProcessor) {

    /**
     * Only grows: blocks are appended in call order and nothing here removes them, so one instance
     * serves one parent's child list.
     */
    val blocks = mutableListOf<SwiftCodeBlock>()
    private val alignment = AlignmentWrapper()
    /**
     * The group that consecutive variable declarations and enum case clauses join; it is replaced
     * whenever `newGroup` reports that a new group starts.
     */
    private var variableAlignment: VariableAlignment? = null

    fun addNodeChildren(parent: SwiftCodeBlock, nodes: List<ASTNode>) = nodes.forEach { addNodeChild(parent, it) }

    fun addNodeChild(parent: SwiftCodeBlock, childNode: ASTNode) {

        val childType = childNode.elementType

        // The directive node itself is never a block; its children become siblings of the
        // surrounding children under the same parent.
        if (childType === SwiftParserTypes.IF_DIRECTIVE) {
            val nodes = SwiftTreeUtils.getNonWhitespaceChildren(childNode)
            addDirectiveChildren(parent, nodes)
        }
        else {
            val indent: Indent = indentProcessor.calculateChildIndent(parent, childType, childNode, alignment)
            // Wrap and alignment come from the same `AlignmentWrapper` that `indentProcessor`
            // received, so every ordinary child of this builder shares them.
            var wrap = alignment.wrap()
            if (wrap != null && parent.node?.let { SwiftTreeUtils.isInsideStringInterpolation(it) } == true) {
                // no wrap inside string interpolation
                wrap = null
            }
            // `createChild` may return null; `addChild` skips null, but `processVariableGroups`
            // still sees the node so grouping stays in step.
            val childBlock = createChild(parent, childNode, indent, wrap, alignment.get())
            addChild(childBlock)
            processVariableGroups(childNode, childBlock)
        }
    }

    fun addDirectiveChildren(parent: SwiftCodeBlock, childNodes: List<ASTNode>) =
        childNodes.forEach { addDirectiveChild(parent, it) }

    fun addDirectiveChild(parent: SwiftCodeBlock, childNode: ASTNode) {
        val childType = childNode.elementType

        // Nested directive nodes recurse, so any depth of directive structure ends up flat under
        // `parent`.
        if (SwiftTokenTypes.DIRECTIVES.contains(childType)) {
            val nonWhitespaces = SwiftTreeUtils.getNonWhitespaceChildren(childNode)
            addDirectiveChildren(parent, nonWhitespaces)
        }
        else if (SwiftTokenTypes.DIRECTIVE_CHILDREN.contains(childType)) {
            val indent: Indent = Indent.getAbsoluteNoneIndent() //create strictly zero indent everywhere
            addChild(createLeafChild(parent, childNode, indent, null, null))
        }
        else if (SwiftTokenTypes.DIRECTIVE_FLAGS.contains(childType)) {
            // Flags get a none indent relative to the parent rather than the absolute zero that
            // markers get, and are built with `createChild`, not as leaves.
            val indent: Indent = Indent.getNoneIndent()
            addChild(createChild(parent, childNode, indent, null, null))
        }
        else {
            val indent: Indent = indentProcessor.calculateChildIndent(parent, childType, childNode, alignment)
            // Children reached through a directive get no wrap or alignment, unlike those added by
            // `addNodeChild`.
            val childBlock = createChild(parent, childNode, indent, null, null)
            addChild(childBlock)
            processVariableGroups(childNode, childBlock)
        }

    }

    private fun addChild(childBlock: SwiftCodeBlock?) {
        if (childBlock != null) {
            // Callers pass only non-whitespace children, so a whitespace block here means a caller
            // skipped that filtering.
            assert(!SwiftTokenTypes.WHITESPACES.contains(childBlock.node?.elementType))
            blocks.add(childBlock)
        }
    }

    private fun processVariableGroups(childNode: ASTNode, childBlock: SwiftCodeBlock?) {
        if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
            val childType = childNode.elementType
            // Any other node is still passed to `newGroup` on the current group with its result
            // discarded, so the group can account for what lies between declarations.
            if (childType === SwiftParserTypes.VARIABLE_DECLARATION || childType === SwiftParserTypes.ENUM_CASE_CLAUSE) {
                val variableAlignment = variableAlignment
                // The first declaration seen, or one that `newGroup` says starts a group, seeds a
                // fresh `VariableAlignment` with itself as the first node.
                if (variableAlignment == null || variableAlignment.newGroup(childNode, childType)) {
                    this.variableAlignment = VariableAlignment(childNode, childType)
                }
                childBlock?.setVariableAlignment(this.variableAlignment)
            }
            else {
                variableAlignment?.newGroup(childNode, childType)
            }
        }
    }

    protected abstract fun createChild(parent: SwiftCodeBlock,
                                       childNode: ASTNode,
                                       indent: Indent,
                                       wrap: Wrap?,
                                       alignment: Alignment?): SwiftCodeBlock?

    protected abstract fun createLeafChild(parent: SwiftCodeBlock,
                                           childNode: ASTNode,
                                           indent: Indent,
                                           wrap: Wrap?,
                                           alignment: Alignment?): SwiftCodeBlock

}
