/*
 * Builds the structure-view label for a type alias: the alias name, its generic parameter names,
 * then the aliased type when a symbol resolves. Its super query searches associated types in
 * supertypes, and the inherited getLocationString uses the result.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.intellij.util.Query
import com.jetbrains.swift.psi.SwiftGenericParameter
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftStructureViewTypeAliasElement(element: SwiftTypeAliasDeclaration,
                                         parentMarkElement: PsiElement?)
    : SwiftStructureViewMemberElement<SwiftTypeAliasDeclaration>(element, parentMarkElement) {


    override fun getPresentableText(): String? {
        val element = value ?: return null
        val symbol = element.swiftSymbol
        // For an alias Pair with generic parameters A and B, this builds "Pair<A, B>", then " = "
        // and the target type's presentable text. Without a resolved symbol, the " = ..." part is
        // left out.
        return buildString {
            append(element.name)
            appendTypealiasGenerics(this, element)

            if (symbol != null) {
                append(" = ")
                append(symbol.targetType.presentableText)
            }
        }
    }

    private fun appendTypealiasGenerics(builder: StringBuilder, element: SwiftTypeAliasDeclaration) {
        val generics = element.genericParameterClause?.genericParameterList ?: return
        // A missing or empty parameter list adds nothing, so a non-generic alias gets no angle
        // brackets.
        if (generics.isEmpty()) return

        generics.asSequence().map(SwiftGenericParameter::getName)
            .joinTo(builder, ", ", "<", ">")
    }


    override fun getSuperDeclarationQuery(element: SwiftTypeAliasDeclaration): Query<out SwiftMemberSymbol> = SwiftHierarchySearch.getSuperAssociatedTypes(element)
}
