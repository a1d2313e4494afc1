package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftTypeInheritanceClauseImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftTypeInheritanceClause {

    override fun addSuperTypeElement(superTypeElement: SwiftTypeElement): SwiftTypeElement {
        val addedSuperTypeElement = add(superTypeElement) as SwiftTypeElement

        addSeparatingComma(addedSuperTypeElement.node, SwiftTokenTypes.TYPE_ELEMENTS)

        return addedSuperTypeElement
    }

    override fun deleteSuperTypeElement(superTypeElement: SwiftTypeElement) {
        // The comma is removed in deleteChildInternal, while the element is still attached and its
        // neighbouring comma can be found.
        superTypeElement.delete()
    }

    override fun getTypes(): List<SwiftType> {
        val typeElementList = typeElementList
        return SwiftPsiUtil.buildTypesFromList(typeElementList)
    }

    override fun deleteChildInternal(child: ASTNode) {
        // When the only type element is deleted, all other children are re-added before this
        // clause in the parent, so they are kept, and the clause itself is removed.
        val (typeElements, other) = children.partition { it is SwiftTypeElement }
        if (typeElements.singleOrNull()?.node === child) {
            for (each in other) {
                parent.addBefore(each, this)
            }
            delete()
            return
        }
        // Other children leave their commas alone.
        if (SwiftTokenTypes.TYPE_ELEMENTS.contains(child.elementType)) {
            deleteSeparatingComma(child)
        }
        super.deleteChildInternal(child)
    }
}
