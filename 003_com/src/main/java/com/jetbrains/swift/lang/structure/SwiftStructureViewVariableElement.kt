/*
 * Labels a variable in the structure view as its name, an optional type and an optional trimmed
 * initializer. It uses super properties for the inherited location string.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.intellij.util.Query
import com.jetbrains.swift.lang.SwiftExpressionTrimRenderer
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftStructureViewVariableElement(element: SwiftIdentifierPattern, parentMarkElement: PsiElement?)
    : SwiftStructureViewMemberElement<SwiftIdentifierPattern>(element, parentMarkElement) {

    override fun getPresentableText(): String? {
        val variable = value ?: return null
        val symbol = variable.swiftSymbol
        // An UNKNOWN type counts as having no type, so it is never printed.
        val type = symbol?.swiftType?.takeUnless { it == SwiftType.UNKNOWN }?.presentableText
        val initializer = symbol?.getInitializer()?.let { SwiftExpressionTrimRenderer.render(it) }
        return buildString {
            append(variable.name)
            // The type is left out when its text equals the rendered initializer. For count with
            // type Int and initializer 5 the label is "count: Int = 5". Without an initializer it
            // is "count: Int", and with an unknown type it is "count = 5".
            if (type != null && type != initializer) {
                append(": ").append(type)
            }
            if (initializer != null) {
                append(" = ").append(initializer)
            }
        }
    }

    override fun getSuperDeclarationQuery(element: SwiftIdentifierPattern): Query<out SwiftMemberSymbol> {
        return SwiftHierarchySearch.getSuperProperties(element)
    }
}
