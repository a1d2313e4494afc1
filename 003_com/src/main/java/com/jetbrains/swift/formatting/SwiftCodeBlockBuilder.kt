/*
 * Builds the formatting block tree for a Swift file and serves the formatting queries those blocks
 * make. createRoot wraps the file node, and buildChildren fills in each level through a fresh
 * child builder. Spacing, indent and alignment questions go to processors that are created once
 * from the same two settings objects.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.formatting.getChildrenToBuildFormattingBlocksFor

/**
 * Constructs a tree of code blocks that provides formatting model for the whole file.
 */
class SwiftCodeBlockBuilder(
    private val settings: CommonCodeStyleSettings,
    private val swiftSettings: SwiftCodeStyleSettings,
) {

    /**
     * Every block that this builder serves reuses these processors. The method chain builder
     * receives this builder back so that it can build nested children through buildChildren.
     */
    private val spacingProcessor = SwiftSpacingProcessor(settings, swiftSettings)
    private val indentProcessor = SwiftIndentProcessor(settings, swiftSettings)
    private val newChildIndentProcessor = SwiftNewChildIndentProcessor(settings, swiftSettings)
    private val swiftMethodChainCodeBlockBuilder = SwiftMethodChainCodeBlockBuilder(settings, swiftSettings, this)


    fun getSpacing(parent: SwiftCodeBlock, child1: Block?, child2: Block): Spacing? =
        spacingProcessor.getSpacing(parent, child1, child2)

    /**
     * Both new-child queries go to the same processor, passing the parent's sub-blocks and the
     * position where a child would be inserted.
     */
    fun calculateNewChildIndent(parent: SwiftCodeBlock, subBlocks: List<Block>, newChildIndex: Int): Indent? =
        newChildIndentProcessor.calculateNewChildIndent(parent, subBlocks, newChildIndex)

    fun calculateNewChildAlignment(parent: SwiftCodeBlock, subBlocks: List<Block>, newChildIndex: Int): Alignment? =
        newChildIndentProcessor.calculateNewChildAlignment(parent, subBlocks, newChildIndex)

    /**
     * The root wraps the file's AST node with an absolute none indent, so top-level content is not
     * indented by any enclosing block; the other optional arguments are null.
     */
    fun createRoot(file: PsiFile): SwiftCodeBlock =
        SwiftASTCodeBlock(
            this,
            null,
            file.node,
            Indent.getAbsoluteNoneIndent(),
            null,
            null
        )

    @JvmOverloads
    fun buildChildren(
        parent: SwiftCodeBlock,
        nodes: Sequence<ASTNode> =
            parent.node?.let { it.getChildrenToBuildFormattingBlocksFor() } ?: emptySequence(),
    ): List<SwiftCodeBlock> {
        // Leaf blocks get no children, even when a non-empty nodes sequence is passed.
        if (parent.isLeaf) return emptyList()

        // Each call gets its own child builder, so the block list it accumulates belongs to this
        // parent alone.
        val builder = SwiftChildBlockBuilder(
            settings = settings,
            swiftSettings = swiftSettings,
            indentProcessor = indentProcessor,
            methodChainCodeBlockBuilder = swiftMethodChainCodeBlockBuilder,
            codeBlockBuilder = this
        )

        builder.addNodeChildren(parent, nodes)
        return builder.blocks
    }
}
