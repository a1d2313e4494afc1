/*
 * Implements a DocC link element that wraps a symbol reference between delimiter tokens. It
 * reports the text following the reference and whether both delimiters are present.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.util.siblings
import com.jetbrains.swift.SwiftParserTypes.COMMENT_DOCC_REFERENCE_DELIMITER
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink

abstract class SwiftDoccSymbolReferenceLinkImpl(node: ASTNode) :
    SwiftPsiElementImpl(node),
    SwiftDoccSymbolReferenceLink {

    /**
     * Joins the text of all siblings after the reference, skipping delimiter tokens. The result is
     * an empty string if nothing else follows.
     */
    override fun unparsedSuffix(): String =
        doccSymbolReferenceElement.siblings(forward = true, withSelf = false).filter { it.elementType != COMMENT_DOCC_REFERENCE_DELIMITER }
          .map { it.text }.joinToString("")

    /**
     * Requiring distinct first and last children stops a lone delimiter from counting as both
     * ends.
     */
    override fun isClosed(): Boolean =
            (lastChild.elementType == COMMENT_DOCC_REFERENCE_DELIMITER
                && firstChild.elementType == COMMENT_DOCC_REFERENCE_DELIMITER
                && lastChild !== firstChild)
}
