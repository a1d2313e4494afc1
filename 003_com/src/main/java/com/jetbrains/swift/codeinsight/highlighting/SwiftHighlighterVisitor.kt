/*
 * Collects Swift highlighting entries in the public result list, as a recursive visitor that
 * subclasses extend with visit methods. Each highlightChild or highlightSingleChild call finds a
 * token under a given element, by its text or its element type. It then passes that token to
 * addInfo, the only place where entries are built and stored. The list is only ever appended to,
 * so one instance gathers everything found in a single walk.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor

open class SwiftHighlighterVisitor : SwiftRecursiveVisitor() {
    /**
     * Filled only by addInfo; callers read it after the walk.
     */
    val result = mutableListOf<HighlightInfo>()

    /**
     * Returns the first IDENTIFIER or COMMENT_IDENTIFIER child of parent whose text equals text,
     * or null if none matches. For example, with children foo and bar, asking for bar skips foo
     * and resumes the search from the node after it.
     */
    protected fun findChild(parent: SwiftPsiElement, text: String): ASTNode? {
        val parentNode = parent.node
        var childNode = parentNode.findChildByType(
            TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.COMMENT_IDENTIFIER)
        )
        // Later matches are searched among IDENTIFIER and COMMENT_IDENTIFIER nodes, starting from
        // the sibling after the current candidate.
        while (childNode != null && childNode.chars != text) {
            childNode = if (childNode.treeNext != null) {
                parentNode.findChildByType(
                    TokenSet.create(SwiftParserTypes.IDENTIFIER, SwiftParserTypes.COMMENT_IDENTIFIER),
                    childNode.treeNext
                )
            } else {
                // The candidate was the parent's last child, so no later match can exist.
                return null
            }
        }
        return childNode
    }

    @JvmOverloads
    protected fun highlightChild(parent: SwiftPsiElement, text: String,
                                 attributeKey: TextAttributesKey = SwiftHighlighterColors.KEYWORD) {
        val astNode = findChild(parent, text)
        if (astNode != null) {
            addInfo(astNode.psi, attributeKey)
        }
    }

    /**
     * Expects o to hold exactly one IDENTIFIER token and colours it as a keyword. If o starts with
     * a keyword token it is left alone, and any other shape, including no children at all, is only
     * logged.
     */
    protected fun highlightSingleChild(
        o: SwiftPsiElement
    ) {
        val firstChild = o.firstChild
        if (firstChild != null && SwiftTokenTypes.KEYWORDS.contains(
                firstChild.node.elementType
            )
        ) {
            return
        }

        if (firstChild != null && firstChild.node.elementType === SwiftParserTypes.IDENTIFIER && firstChild === o.lastChild) {
            addInfo(firstChild, SwiftHighlighterColors.KEYWORD)
        } else {
            OCLog.LOG.error("" + o.javaClass + ", " + o.text)
        }
    }

    @JvmOverloads
    protected fun highlightChild(element: PsiElement, elementType: IElementType,
                                 attributeKey: TextAttributesKey = SwiftHighlighterColors.KEYWORD) {
        val astNode = element.node.findChildByType(elementType)
        if (astNode != null) addInfo(astNode.psi, attributeKey)
    }

    protected fun addInfo(element: PsiElement?, attribute: TextAttributesKey) {
        if (element == null) return
        // Zero-length elements get no entry.
        if (element.textRange.isEmpty) return

        val builder = HighlightInfo
            .newHighlightInfo(HighlightInfoType.INFORMATION)
            .range(element)
            .needsUpdateOnTyping(false)
            .textAttributes(attribute)
        builder.create()?.let {
            result.add(it)
        }
    }

}
