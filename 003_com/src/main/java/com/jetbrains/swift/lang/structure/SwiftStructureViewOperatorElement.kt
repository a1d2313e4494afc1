/*
 * Structure-view node for an operator declaration, labelled with the keyword and its name, such as
 * "operator +". A null value shows no text.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftOperatorDeclaration

class SwiftStructureViewOperatorElement(operatorDeclaration: SwiftOperatorDeclaration,
                                        parentMarkElement: PsiElement?)
    : SwiftStructureViewElement<SwiftOperatorDeclaration>(operatorDeclaration, parentMarkElement) {



    override fun getPresentableText(): String? {
        val element = value ?: return null
        return "operator ${element.name}"
    }

}
