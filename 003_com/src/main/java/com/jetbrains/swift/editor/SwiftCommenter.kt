package com.jetbrains.swift.editor

import com.intellij.lang.CodeDocumentationAwareCommenter
import com.intellij.lang.Commenter
import com.intellij.psi.PsiComment
import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.impl.CommentUtil

class SwiftCommenter : Commenter, CodeDocumentationAwareCommenter {

    override fun getLineCommentPrefix() = "//"

    override fun getBlockCommentPrefix() = "/*"

    override fun getBlockCommentSuffix() = "*/"

    override fun getCommentedBlockCommentPrefix(): String? = null

    override fun getCommentedBlockCommentSuffix(): String? = null

    override fun getLineCommentTokenType(): IElementType = SwiftParserTypes.EOL_COMMENT

    override fun getBlockCommentTokenType(): IElementType = SwiftParserTypes.BLOCK_COMMENT

    /**
     * Documentation comments share the block-comment token type, so isDocumentationComment has to
     * tell them apart by inspecting the element itself.
     */
    override fun getDocumentationCommentTokenType(): IElementType = SwiftParserTypes.BLOCK_COMMENT

    override fun getDocumentationCommentPrefix() = "///"

    override fun getDocumentationCommentLinePrefix() = "///"

    override fun getDocumentationCommentSuffix() = ""

    override fun isDocumentationComment(element: PsiComment): Boolean {
        return CommentUtil.isDocComment(element)
    }

}
