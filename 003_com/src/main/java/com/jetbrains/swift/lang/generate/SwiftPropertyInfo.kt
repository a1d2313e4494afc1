/*
 * Wraps a Swift variable symbol as a member-info row through a virtual PSI element, copying over
 * its static flag and its display text.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.openapi.project.Project
import com.intellij.refactoring.classMembers.MemberInfoBase
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import com.jetbrains.swift.symbols.SwiftVariableSymbol

internal class SwiftPropertyInfo(val symbol: SwiftVariableSymbol, project: Project)
    : MemberInfoBase<OCSymbolHolderVirtualPsiElement>(OCSymbolHolderVirtualPsiElement(symbol, project)) {

    init {
        isStatic = symbol.isStatic
        // Uses the same "name: Type" form as the chooser text, for example "count: Int".
        displayName = "${symbol.getName()}: ${symbol.getSwiftType().getPresentableText()}"
    }
}
