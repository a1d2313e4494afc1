/*
 * Gives a tuple type element its type, either built from its items' types or via the inherited
 * inference, and lists the item types for shared use.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.needGenericExternalization
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftTupleTypeElementImpl(node: ASTNode) : SwiftTypeElementGenImpl(node), SwiftTupleTypeElement {

    /**
     * Builds the type from the item types when generic externalization is needed,
     * otherwise falls back to the default inference.
     */
    override fun inferType(): SwiftType {
        return if (needGenericExternalization()) {
            buildType(collectItemTypeMap())
        } else {
            super.inferType()
        }
    }

    private fun collectItemTypeMap(): Map<ASTNode, SwiftType> =
        items.asSequence()
            .mapNotNull { it.typeElement }
            .map { it.node to it.type }
            .toMap()

    override fun getTypes(): List<SwiftType> =
        SwiftPsiUtil.buildTypesFromList(items.map<SwiftTupleTypeItem, SwiftTypeElement> { i -> i.typeElement })

}
