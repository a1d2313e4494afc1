/*
 * Structure-view node for type declarations. It always reports that it can have children, shows
 * the type's name, and searches super associated types to fill the inherited location string.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.intellij.util.Query
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftStructureViewTypeElement<T: SwiftTypeDeclaration>(declaration: T, parentMarkElement: PsiElement?)
    : SwiftStructureViewMemberElement<T>(declaration, parentMarkElement) {



    override fun canHaveChildren() = true

    override fun getSuperDeclarationQuery(element: T): Query<out SwiftMemberSymbol> = SwiftHierarchySearch.getSuperAssociatedTypes(element)

    override fun getPresentableText(): String {
        // A null value and a null name both fall back to "<unnamed>", so this label is never null.
        return (value)?.name ?: "<unnamed>"
    }
}
