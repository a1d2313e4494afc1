/*
 * Structure-view node for a precedence group declaration, labelled "precedence group " followed by
 * the declaration's name.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration

class SwiftStructureViewPrecedenceGroupElement(precedenceGroupDeclaration: SwiftPrecedenceGroupDeclaration,
                                               parentMarkElement: PsiElement?)
    : SwiftStructureViewElement<SwiftPrecedenceGroupDeclaration>(precedenceGroupDeclaration, parentMarkElement) {




    override fun getPresentableText(): String? {
        val element = value ?: return null
        // The name is read through PsiNamedElement, so the declaration must implement it. A null
        // value yields no text.
        return "precedence group ${(element as PsiNamedElement).name}"
    }
}
