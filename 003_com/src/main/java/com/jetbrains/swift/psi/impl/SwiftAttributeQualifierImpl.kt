/*
 * Represents one link in a chain of attribute qualifiers. Each element's qualifier is its child of
 * the same kind, and its reference is created as a local type reference through the shared
 * factory.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.psi.SwiftAttributeQualifier
import com.jetbrains.swift.symbols.SwiftSymbol

internal abstract class SwiftAttributeQualifierImpl(node: ASTNode) : SwiftQualifiedReferenceElementBase<SwiftAttributeQualifier, SwiftSymbol>(node), SwiftAttributeQualifier {
  override fun getQualifier(): SwiftAttributeQualifier? = findChildByClass(SwiftAttributeQualifier::class.java)
  override fun createSwiftReference(): SwiftReference<SwiftSymbol> = SwiftTypeReferenceFactory.getInstance().createLocalTypeReference(this)
}
