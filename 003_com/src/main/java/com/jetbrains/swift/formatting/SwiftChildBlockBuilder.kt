/*
 * Turns the child AST nodes of a block into SwiftCodeBlock children collected in blocks. Each
 * child is classified in one of four ways. A directive either becomes a SwiftDirectiveCodeBlock or
 * is flattened into its children, depending on two settings. Directive children and directive
 * conditions get blocks with fixed indents. Any other node gets its indent from the indent
 * processor and its wrap and alignment from one AlignmentWrapper shared by all children. After
 * each declaration-like block is added, processVariableGroups keeps track of runs of variable
 * declarations and enum cases that share one VariableAlignment, and this state carries over
 * between calls.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lang.parser.SwiftFileElementType
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftChildBlockBuilder(
    private val settings: CommonCodeStyleSettings,
    private val swiftSettings: SwiftCodeStyleSettings,
    private val indentProcessor: SwiftIndentProcessor,
    private val methodChainCodeBlockBuilder: SwiftMethodChainCodeBlockBuilder,
    private val codeBlockBuilder: SwiftCodeBlockBuilder
) {
    /**
     * Filled in call order; callers read it after addNodeChildren.
     */
    val blocks: MutableList<SwiftCodeBlock> = ArrayList()
    /**
     * One instance for every child added by this builder; it is passed to the indent processor,
     * and its wrap and alignment are read right afterwards.
     */
    private val alignment = AlignmentWrapper()
    /**
     * Current group of aligned declarations; null until the first variable or enum case is seen.
     */
    private var variableAlignment: VariableAlignment? = null

    fun addNodeChildren(parent: SwiftCodeBlock, nodes: Sequence<ASTNode>) {
        for (childNode in nodes) {
            addNodeChild(parent, childNode)
        }
    }

    private fun addNodeChild(parent: SwiftCodeBlock, childNode: ASTNode) {
        // When directives are not indented as code, indents are calculated relative to the nearest
        // non-directive ancestor block.
        val effectiveParent = findParentIgnoringDirectives(parent)

        val childType = childNode.elementType
        // A directive gets its own block only when both settings are on; otherwise its children
        // are added straight to parent, as if the directive were absent.
        if (childType in SwiftTokenTypes.DIRECTIVES) {
            if (swiftSettings.INDENT_DIRECTIVE_AS_CODE && swiftSettings.INDENT_DIRECTIVE_CHILDREN) {
                val indent = if (effectiveParent.node?.elementType is SwiftFileElementType) Indent.getNoneIndent()
                else
                    Indent.getNormalIndent()

                addDirectiveNode(childNode, parent, indent, null)
            }
            else {
                addNodeChildren(parent, childNode.getChildrenToBuildFormattingBlocksFor())
            }
        }
        else if (childType in SwiftTokenTypes.DIRECTIVE_CHILDREN) {
            // Absolute none keeps directive lines at column zero when directives aren't indented
            // as code. At file level there is no indent. Inside a directive or method-chain block
            // there is also none; under any other block the indent is normal.
            val indent = if (!swiftSettings.INDENT_DIRECTIVE_AS_CODE) Indent.getAbsoluteNoneIndent()
            else if (effectiveParent.node?.elementType is SwiftFileElementType) Indent.getNoneIndent()
            else if (parent !is SwiftDirectiveCodeBlock && parent !is SwiftMethodChainNodeCodeBlock)
                Indent.getNormalIndent()
            else
                Indent.getNoneIndent()

            addChild(createLeafChild(parent, childNode, indent, null, null))
        }
        else if (childType in SwiftTokenTypes.DIRECTIVE_CONDITIONS) {
            val indent = Indent.getNoneIndent()
            addChild(createChild(parent, childNode, indent, null, null))
        }
        else {
            val indent = indentProcessor.calculateChildIndent(effectiveParent, childNode.elementType, childNode, alignment)
            val wrap = alignment.wrap().let { wrap ->
                if (wrap != null && parent.node?.isInsideSingleLineStringInterpolation() == true)
                    null
                else
                    wrap
            }
            val childBlock = createChild(parent, childNode, indent, wrap, alignment.get())
            addChild(childBlock)
            processVariableGroups(childNode, childBlock)
        }
    }

    private fun addDirectiveNode(childNode: ASTNode, parent: SwiftCodeBlock, indent: Indent, wrap: Wrap?) {
        val childBlock = SwiftDirectiveCodeBlock(codeBlockBuilder, childNode, parent, indent, wrap, alignment.get())
        addChild(childBlock)
        processVariableGroups(childNode, childBlock)

        // A nested `#elseif`/`#else` is added as a sibling block under the same parent with the
        // same indent; following it recursively gives each branch of a chain its own block.
        childNode.getChildrenToBuildFormattingBlocksFor().firstOrNull {
            it.elementType == SwiftParserTypes.ELSE_IF_DIRECTIVE || it.elementType == SwiftParserTypes.ELSE_DIRECTIVE
        }?.let {
            addDirectiveNode(it, parent, indent, wrap)
        }
    }

    private fun addChild(childBlock: SwiftCodeBlock) {
        // whitespace nodes must never become formatting blocks
        assert(childBlock.node?.elementType !in SwiftTokenTypes.WHITESPACES)

        blocks.add(childBlock)
    }

    private fun processVariableGroups(childNode: ASTNode, childBlock: SwiftCodeBlock?) {
        if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
            val childType = childNode.elementType
            if (childType == SwiftParserTypes.VARIABLE_DECLARATION || childType == SwiftParserTypes.ENUM_CASE_CLAUSE) {
                // A new VariableAlignment starts when there is no group yet (the safe call yields
                // null) or newGroup doesn't return false. Other node types still report to the
                // current group, but the result is ignored.
                if (variableAlignment?.newGroup(childNode, childType) != false) {
                    variableAlignment = VariableAlignment(childNode, childType)
                }

                childBlock?.variableAlignment = variableAlignment
            } else {
                variableAlignment?.newGroup(childNode, childType)
            }
        }
    }

    /**
     * Every non-leaf child is built through the method-chain builder.
     */
    private fun createChild(
        parent: SwiftCodeBlock,
        childNode: ASTNode,
        indent: Indent,
        wrap: Wrap?,
        alignment: Alignment?
    ): SwiftCodeBlock =
        methodChainCodeBlockBuilder.createChild(parent, childNode, indent, wrap, alignment)

    private fun createLeafChild(
        parent: SwiftCodeBlock,
        childNode: ASTNode,
        indent: Indent,
        wrap: Wrap?,
        alignment: Alignment?
    ): SwiftCodeBlock =
        SwiftASTLeafCodeBlock(codeBlockBuilder, parent, childNode, indent, wrap, alignment)

    /**
     * Climbs past directive blocks; a directive block is expected to always have a parent, or `!!`
     * throws.
     */
    private fun findParentIgnoringDirectives(block: SwiftCodeBlock): SwiftCodeBlock {
        if (swiftSettings.INDENT_DIRECTIVE_AS_CODE) {
            return block
        }

        var node = block
        while (node is SwiftDirectiveCodeBlock) {
            node = node.parent!!
        }

        return node
    }
}
