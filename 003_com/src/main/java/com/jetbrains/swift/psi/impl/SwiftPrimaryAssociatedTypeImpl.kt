/*
 * Treats a primary associated type as a qualified reference element that never has a qualifier.
 * Its reference is a local type reference that SwiftTypeReferenceFactory builds for this element.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.psi.SwiftPrimaryAssociatedType
import com.jetbrains.swift.symbols.SwiftSymbol

open class SwiftPrimaryAssociatedTypeImpl(node: ASTNode) :
        SwiftQualifiedReferenceElementBase<SwiftPrimaryAssociatedType, SwiftSymbol>(node),
        SwiftPrimaryAssociatedType {
    /**
     * Always null, so the element is never qualified by another primary associated type.
     */
    override fun getQualifier(): SwiftPrimaryAssociatedType? = null

    override fun createSwiftReference(): SwiftReference<out SwiftSymbol> =
            SwiftTypeReferenceFactory.getInstance().createLocalTypeReference(this)
}
