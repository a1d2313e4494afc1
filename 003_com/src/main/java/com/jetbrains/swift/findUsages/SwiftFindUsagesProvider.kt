/*
 * Supplies the Find Usages framework with Swift-specific answers: which elements can be searched,
 * how words are scanned, and what kind label and display text each element gets. getType goes
 * through the companion's getElementType, which picks a declaration kind and returns that kind's
 * descriptive text. getDescriptiveName and getNodeText share one presentation path chosen by the
 * element's declaration class.
 */
package com.jetbrains.swift.findUsages

import com.intellij.lang.cacheBuilder.WordsScanner
import com.intellij.lang.findUsages.FindUsagesProvider
import com.intellij.psi.PsiElement
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement

class SwiftFindUsagesProvider : FindUsagesProvider {

    override fun getWordsScanner(): WordsScanner {
        return SwiftWordsScanner()
    }

    /**
     * Only Swift named elements and symbol-holder virtual elements qualify; any other element
     * returns false.
     */
    override fun canFindUsagesFor(psiElement: PsiElement): Boolean {
        return psiElement is SwiftNamedElement
            || psiElement is SwiftSymbolHolderVirtualPsiElement
    }

    override fun getHelpId(psiElement: PsiElement): String? {
        return null
    }

    override fun getType(element: PsiElement): String {
        // An element with no known kind yields an empty string rather than null, because this
        // override must return a non-null String.
        return getElementType(element) ?: ""
    }

    override fun getDescriptiveName(element: PsiElement): String {
        // Functions, initializers and subscripts are tested before the general SwiftNamedElement
        // case and get a full presentation from SwiftPresentationUtil. Other named elements fall
        // back to their bare name, and a nameless or unnamed element yields an empty string.
        return when (element) {
            is SwiftFunctionDeclaration -> SwiftPresentationUtil.getFunctionPresentation(element)
            is SwiftInitializerDeclaration -> SwiftPresentationUtil.getInitializerPresentation(element)
            is SwiftSubscriptDeclaration -> SwiftPresentationUtil.getSubscriptPresentation(element)
            is SwiftNamedElement -> element.name ?: ""
            else -> ""
        }
    }

    override fun getNodeText(element: PsiElement, useFullName: Boolean): String {
        // useFullName is ignored, so node text always equals the descriptive name.
        return getDescriptiveName(element)
    }

    companion object {
        /**
         * Returns null for anything that is not an argument, labeled statement or symbol
         * declarator; otherwise it returns the chosen kind's descriptiveText.
         */
        fun getElementType(element: PsiElement): String? {
            val declarationKind = when (element) {
                is SwiftArgument -> {
                    // An argument whose grandparent is a parenthesized expression is reported as a
                    // tuple type item; every other argument is a plain argument.
                    if (element.parent.parent is SwiftParenthesizedExpression) {
                        SwiftDeclarationKind.tupleTypeItem
                    }
                    else {
                        SwiftDeclarationKind.argument
                    }
                }
                is SwiftLabeledStatement -> {
                    SwiftDeclarationKind.label
                }
                is SwiftSymbolDeclarator<*> -> {
                    element.declarationKind
                }
                else -> return null
            }

            return declarationKind.descriptiveText
        }
    }
}
