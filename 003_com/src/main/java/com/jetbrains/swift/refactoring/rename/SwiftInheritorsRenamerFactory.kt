/*
 * Lets a rename of a Swift member declaration trigger an extra automatic renamer,
 * SwiftInheritorsAutomaticRenamer. isApplicable works out the element's symbol and accepts it only
 * if the symbol sits inside a containing type. createRenamer then passes the element and new name
 * on and does not use the collected usages.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.naming.AutomaticRenamer
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol

class SwiftInheritorsRenamerFactory : AutomaticRenamerFactory {
    override fun isApplicable(element: PsiElement): Boolean {
        val parent = element.parent
        val symbol = when {
            element is SwiftAssociatedTypeDeclaration -> element.swiftSymbol
            // The callable's symbol is cast to SwiftMemberSymbol? so that its containing type can
            // be read below, the same as for the other two kinds.
            element is SwiftCallableDeclaration<*> -> element.swiftSymbol as SwiftMemberSymbol?
            element is SwiftIdentifierPattern -> if (parent is SwiftParameter) (parent.swiftSymbol as? SwiftParameterSymbol)?.context else element.swiftSymbol
            else -> return false
        }
        // A null symbol, or one that has no containing type, makes the factory not applicable. A
        // parameter is judged by the symbol of its enclosing context, not by the parameter itself.
        return symbol?.containingTypeSymbol != null
    }

    /**
     * There is no option name and isEnabled is fixed to true, so setEnabled has no state to store.
     */
    override fun getOptionName(): String? = null
    override fun isEnabled(): Boolean = true
    override fun setEnabled(enabled: Boolean) {}

    override fun createRenamer(element: PsiElement, newName: String, usages: MutableCollection<UsageInfo>): AutomaticRenamer {
        return SwiftInheritorsAutomaticRenamer(element, newName)
    }
}
