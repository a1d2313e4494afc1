/*
 * Rebuilds the text of a DocC symbol reference from its parsed node, taking the first child of
 * each token type for the name, call signature and qualifiers.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.psi.SwiftDoccSymbolIdentifier

abstract class SwiftDoccSymbolIdentifierImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftDoccSymbolIdentifier {
  override fun getSwiftReferenceText() = children(COMMENT_DOCC_REFERENCE_NAME).firstOrNull()?.text

  override fun getSwiftFunctionSignatureText() = children(DOCC_SYMBOL_IDENTIFIER_CALL_SIGNATURE).firstOrNull()?.text

  override fun getDoccTypeQualifier(): String? {
    // Leading dashes are stripped; null when the node has no such child.
    return children(COMMENT_DOCC_REFERENCE_TYPE_QUALIFIER).firstOrNull()?.text?.trimStart('-')
  }

  override fun getDoccUSRQualifier(): String? {
    return children(COMMENT_DOCC_REFERENCE_USR_QUALIFIER).firstOrNull()?.text?.trimStart('-')
  }

  override fun getDoccReferenceText(): String {
    val buildString = buildString {
      swiftReferenceText?.let(this::append)
      swiftFunctionSignatureText?.let(this::append)
      // A USR qualifier replaces the kind qualifier, because `let` returns the non-null builder
      // and so skips the elvis branch. For example, foo with USR abc gives foo-abc.
      doccUSRQualifier?.let {
        append("-")
        append(it)
      } ?: doccTypeQualifier?.let {
        append("-")
        append(it)
      }
    }
    return buildString
  }
}
