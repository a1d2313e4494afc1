/*
 * Gives an ellipsis type element the type SwiftEllipsisTypeImpl, which wraps the type of its
 * component. The component is the first direct child that is a SwiftTypeElement, found by walking
 * the children in order.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftEllipsisTypeElement
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.impl.types.SwiftEllipsisTypeImpl
import com.jetbrains.swift.psi.types.SwiftType

abstract class SwiftEllipsisTypeElementImpl(node: ASTNode) : SwiftTypeElementGenImpl(node), SwiftEllipsisTypeElement {

    override fun inferType(): SwiftType {
        return SwiftEllipsisTypeImpl(component.type)
    }

    override fun getComponent(): SwiftTypeElement {
        var t: PsiElement? = this.firstChild
        while (t != null) {
            if (t is SwiftTypeElement) {
                return t
            }
            t = t.nextSibling
        }
        // Reached only when no child is a SwiftTypeElement; inferType reads component, so it
        // throws in that case too.
        throw NullPointerException()
    }
}
