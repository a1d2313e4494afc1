/*
 * Custom attribute element that resolves its name through a local type reference and reports no
 * argument clause, no argument text and no built-in status. Its reference range and canonical text
 * both come from the name. They throw if the name or name element is absent.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.psi.SwiftAttributeArgumentClause
import com.jetbrains.swift.psi.SwiftAttributeQualifier
import com.jetbrains.swift.psi.SwiftCustomAttribute
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftCustomAttributeImpl(node: ASTNode) : SwiftQualifiedReferenceElementBase<SwiftAttributeQualifier, SwiftSymbol>(node),
                                                         SwiftCustomAttribute {
  override fun getAttributeArgumentClause(): SwiftAttributeArgumentClause? = null

  override fun getArgument(): String? = null

  override fun createSwiftReference(): SwiftReference<SwiftSymbol> {
    // The factory result is cast without a check to the SwiftSymbol reference type this base class
    // expects.
    @Suppress("UNCHECKED_CAST")
    return SwiftTypeReferenceFactory.getInstance().createLocalTypeReference(this) as SwiftReference<SwiftSymbol>
  }

  /**
   * The range runs from the element's start to the end of its name element, so any text after the
   * name lies outside the reference.
   */
  override fun getRangeInElement(): TextRange {
    return TextRange.create(0, nameElement!!.textRangeInParent.endOffset)
  }

  override fun getCanonicalText(): String {
    return name!!
  }

  override fun isBuiltIn(): Boolean = false
}
