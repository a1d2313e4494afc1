/*
 * Shows, as a structure-view location string, the supertype member that a member overrides or
 * implements. getLocationString takes the first result of getSuperDeclarationQuery. The base query
 * is empty, so a subclass that does not override it shows no location.
 */
package com.jetbrains.swift.lang.structure

import com.intellij.psi.PsiElement
import com.intellij.util.EmptyQuery
import com.intellij.util.Query
import com.intellij.util.ui.UIUtil
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeSymbol

abstract class SwiftStructureViewMemberElement<T: SwiftPsiElement>(declaration: T, parentMarkElement: PsiElement?)
    : SwiftStructureViewElement<T>(declaration, parentMarkElement) {


    override fun getLocationString(): String? {
        val element = value ?: return null

        // Only the first match is used. If there is no match, or the match has no containing type,
        // the location is blank.
        val superElement = getSuperDeclarationQuery(element).findFirst() ?: return null
        val containingType = superElement.containingTypeSymbol ?: return null

        // Objective-C types show their Objective-C name, looked up with the element's project. The
        // result is the up-arrow marker followed by that name.
        val containingTypeName = if (containingType is SwiftObjcTypeSymbol) containingType.getObjcName(element.project) else containingType.name
        return UIUtil.upArrow("") + containingTypeName
    }

    protected open fun getSuperDeclarationQuery(element: T): Query<out SwiftMemberSymbol> = EmptyQuery.getEmptyQuery()
}
