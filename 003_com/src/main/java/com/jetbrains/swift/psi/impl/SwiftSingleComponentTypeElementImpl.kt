/*
 * Base class for type elements built around a single component type element, which subclasses
 * supply through getComponent. When generic externalization is needed, the type is built from that
 * component.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.needGenericExternalization
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftSingleComponentTypeElementImpl(node:ASTNode): SwiftTypeElementGenImpl(node) {
    abstract fun getComponent(): SwiftTypeElement
    override fun inferType(): SwiftType {
        if (this.needGenericExternalization()) {
            val component = getComponent()
            // The map holds one entry, from the component's AST node to its type; otherwise
            // inference falls back to the superclass.
            return buildType(mapOf(component.node to component.type))
        }

        return super.inferType()
    }
}
