/*
 * Detects Swift tuple types whose parentheses wrap a single unnamed item and are redundant, and
 * rewrites such a tuple into its inner type. isUnnecessary holds the rules, takeIfUnnecessary
 * turns that check into a nullable result, and replaceByFirstElement does the edit. The rewrite
 * reads the first item without checking, so it should run only on tuples that passed the check.
 */
@file:JvmName("SwiftUnnecessaryTupleWrapUtilKt")

package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement
import com.jetbrains.swift.psi.SwiftMetaTypeElement
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

internal fun takeIfUnnecessary(tuple: SwiftTupleTypeElement) = if (isUnnecessary(tuple)) tuple else null

internal fun isUnnecessary(tuple: SwiftTupleTypeElement): Boolean {
    val items = tuple.items as List<SwiftTupleTypeItem>
    // When tuple contains one element without name, so can delete tuple parenthesis
    if (items.size != 1 || items.first().name != null) return false
    val parent = tuple.parent
    // Parentheses forming a function type's parameter list, as in (Int) -> Void, are required
    // syntax, so they are kept.
    if (parent is SwiftFunctionTypeElement && parent.domain === tuple) return false
    // A tuple directly under a tagged enum case is never reported.
    if (parent is SwiftTaggedEnumCase) return false
    val onlyItem = items.first().typeElement
    // Function and protocol composition types keep their parentheses under ?, ! and .Type
    return (parent !is SwiftOptionalTypeElement && parent !is SwiftImplicitlyUnwrappedOptionalTypeElement && parent !is SwiftMetaTypeElement)
            || onlyItem !is SwiftFunctionTypeElement && onlyItem !is SwiftProtocolCompositionTypeElement
}

internal fun replaceByFirstElement(tuple: SwiftTupleTypeElement): PsiElement {
    val firstItem = (tuple.items as List<SwiftTupleTypeItem>).first()
    val typeElement = firstItem.typeElement
    // Move attributes written before the parenthesis onto the wrapped type
    val attributes = tuple.attributes
    if (attributes != null) {
        var beforeLParen: PsiElement = attributes
        // Extends the range from the attributes up to the sibling just before '(', so whitespace
        // after the attributes moves with them.
        while (SwiftPsiUtil.getElementType(beforeLParen.nextSibling) != SwiftParserTypes.L_PAREN) {
            beforeLParen = beforeLParen.nextSibling!!
        }
        typeElement.addRangeBefore(attributes, beforeLParen, typeElement.firstChild)
    }
    // Carries comments around the item over to the tuple's position so the replacement keeps them.
    SwiftPsiUtil.moveSurroundingComments(firstItem, tuple)
    // Returns the element now in the tree, not the detached typeElement.
    return tuple.replace(typeElement)
}
