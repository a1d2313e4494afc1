/*
 * Implements the PSI element for a DocC symbol reference inside Swift comments. Each element is a
 * link in a chain: an optional nested reference element acts as its qualifier, and a trailing
 * identifier holds its own name. The Swift and DocC texts are built by recursing through the
 * qualifier chain, joined with "." and "/" respectively. Renaming replaces only the trailing
 * identifier and carries over its parameter signature and qualifier.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftParserTypes.COMMENT_DOCC_REFERENCE_NAME
import com.jetbrains.swift.SwiftParserTypes.COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifier
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftDoccSymbolReferenceElementImpl(node: ASTNode) :
  SwiftQualifiedReferenceElementBase<SwiftDoccSymbolReferenceElement, SwiftSymbol>(node),
  SwiftDoccSymbolReferenceElement {

  override fun getRangeInElement(): TextRange {
    // The range covers only the name token inside the identifier, shifted into this element's
    // coordinates. If there is no name token, it is an empty range at the identifier's start.
    return identifier.children(COMMENT_DOCC_REFERENCE_NAME).firstOrNull()?.textRangeInParent?.shiftRight(
      identifier.startOffsetInParent) ?: TextRange(identifier.startOffsetInParent, identifier.startOffsetInParent)
  }

  override fun getCanonicalText(): String = text

  override fun getSwiftReferenceText(): String {
    val builder = StringBuilder()
    // The qualifier's text comes first, recursively, so a qualifier A with identifier B yields
    // "A.B".
    qualifier?.getSwiftReferenceText()?.let { builder.append("$it.") }
    builder.append(identifier.swiftReferenceText)
    return builder.toString()
  }

  override fun createSwiftReference(): SwiftDoccSymbolReference {
    return SwiftDoccSymbolReference(this)
  }

  override fun handleElementRename(newElementName: String): PsiElement {
    // Parameter labels lose their trailing colon ("x:" becomes "x") before the identifier is
    // rebuilt. A USR qualifier is preferred over a type qualifier.
    val newIdentifier = SwiftPsiElementFactory.getInstance(this).createDoccIdentifier(newElementName,
                                                                                      identifier.doccSymbolIdentifierCallSignature?.children(
                                                                                        COMMENT_DOCC_REFERENCE_PARAMETER_SIGNATURE)?.map { it.text.removeSuffix(":") },
                                                                                      identifier.doccUSRQualifier
                                                                                        ?: identifier.doccTypeQualifier)
    doWithDisabledFormatting(project) {
      identifier.replace(newIdentifier)
    }

    // The element itself stays in the tree; only its identifier child is swapped.
    return this
  }

  override fun getNameElement(): PsiElement = identifier.children(COMMENT_DOCC_REFERENCE_NAME).firstOrNull() ?: identifier

  override fun getQualifier(): SwiftDoccSymbolReferenceElement? {
      // A forward scan returns the first nested reference child, which is the qualifier. An
      // unqualified reference gets null.
      var child = firstChild
      while (child != null) {
        if (child is SwiftDoccSymbolReferenceElement) {
          return child
        }
        child = child.nextSibling
      }
      return null
    }

  override fun getIdentifier(): SwiftDoccSymbolIdentifier {
      // A backward scan takes the last identifier child. An element without one throws
      // NullPointerException.
      var child = lastChild
      while (child != null) {
        if (child is SwiftDoccSymbolIdentifier) {
          return child
        }
        child = child.prevSibling
      }
      throw NullPointerException()
    }

  /**
   * Flattens the chain recursively with the outermost qualifier first: for A/B/C it gives [A, B,
   * C].
   */
  override fun getDoccSymbolIdentifierList(): List<SwiftDoccSymbolIdentifier> = qualifier?.doccSymbolIdentifierList.orEmpty() + identifier

  override fun isAbsolute(): Boolean {
    // The reference is absolute if any qualifier in the chain is absolute, or if this element
    // starts with the separator token.
    return qualifier?.isAbsolute() == true ||
           firstChild.elementType == SwiftParserTypes.COMMENT_DOCC_REFERENCE_IDENTIFIER_SEPERATOR
  }

  override fun getDoccReferenceText(): String {
    val builder = StringBuilder()
    // For example, an absolute chain A, B produces "/A/B".
    if (isAbsolute()) {
      builder.append("/")
    }
    builder.append(doccSymbolIdentifierList.map { it.doccReferenceText }.joinToString("/"))
    return builder.toString()
  }
}
