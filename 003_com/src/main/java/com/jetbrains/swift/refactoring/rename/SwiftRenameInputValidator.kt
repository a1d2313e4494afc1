/*
 * Checks the name typed in during a rename of any Swift named element. A type declaration that
 * carries one of the meta-attribute markers cannot take a built-in attribute name. Any other name
 * must not be "_" and must be either a keyword or a valid name.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameInputValidator
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.codeinsight.attributes.SwiftBuiltInAttributes
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration

class SwiftRenameInputValidator : RenameInputValidator {

    override fun getPattern(): ElementPattern<out PsiElement> =
        PlatformPatterns.psiElement(SwiftNamedElement::class.java)

    /**
     * A keyword is accepted even if isValidName would reject it, while a lone underscore is never
     * accepted.
     */
    override fun isInputValid(newName: String, element: PsiElement, context: ProcessingContext): Boolean =
        // A type marked as an attribute may not take the name of a built-in attribute.
        if (element is SwiftTypeDeclaration && hasAnyAttribute(element.attributes, SwiftBuiltInAttributes.metaAttributeMarkers) && SwiftBuiltInAttributes.contains(newName))
            false
        else
            newName != "_" && (SwiftNameUtil.isKeyword(newName) || SwiftNameUtil.isValidName(newName))
}
