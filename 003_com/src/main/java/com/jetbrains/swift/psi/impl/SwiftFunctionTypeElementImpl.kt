/*
 * Infers the type of a function type element. When needGenericExternalization holds, the type is
 * built from a map from AST nodes to their types, covering the image and the domain. Otherwise the
 * inherited inference is used.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.codeinsight.resolve.needGenericExternalization
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftFunctionTypeElementImpl(node: ASTNode) : SwiftTypeElementGenImpl(node), SwiftFunctionTypeElement {

    override fun inferType(): SwiftType {
        if (this.needGenericExternalization())
            return buildType(collectDomainAndImageTypeMap())
        return super.inferType()
    }

    /**
     * For a tuple domain such as (Int, String) -> Bool, the map holds three entries: the Int item
     * node, the String item node and the Bool image node. A domain that is not a tuple is entered
     * as a single node.
     */
    private fun collectDomainAndImageTypeMap(): MutableMap<ASTNode, SwiftType> {
        val typeMap = mutableMapOf<ASTNode, SwiftType>()
        // When there is no image, the map holds only domain entries.
        image?.let {
            typeMap.put(it.node, it.type)
        }

        val domain = this.domain
        if (domain is SwiftTupleTypeElement) {
            for (item in domain.items) {
                val typeElement = item.typeElement
                typeMap.put(typeElement.node, typeElement.type)
            }
        } else {
            typeMap.put(domain.node, domain.type)
        }
        return typeMap
    }
}
