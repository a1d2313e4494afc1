/*
 * Represents a slice of a parent element's text as a renameable element. The name and text both
 * read that slice, and the text range is shifted into file offsets. Renaming rebuilds the parent
 * text, reparses it, and replaces the parent.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.RenameableFakePsiElement
import com.jetbrains.cidr.lang.util.OCElementFactory

class OCSwiftNamePartFakeElement(
    parent: PsiElement,
    private val rangeInParent: TextRange
) : RenameableFakePsiElement(parent), PsiNamedElement {

    override fun getName(): String = rangeInParent.substring(parent.text)

    override fun getTypeName(): String = ""

    override fun getIcon(): Nothing? = null

    override fun getText(): String = name

    /**
     * For example, with parent text "foo(a:)", range 0..3 and name "bar", the new text is
     * "bar(a:)".
     */
    override fun setName(name: String): PsiElement {
        val initialText = parent.text
        val newText = buildString {
            append(initialText.substring(0, rangeInParent.startOffset))
            append(name)
            append(initialText.substring(rangeInParent.endOffset))
        }
        val newElement = OCElementFactory.expressionFromText(newText, parent)!!.firstChild
        parent.replace(newElement)
        return this
    }

    /**
     * For example, a parent starting at offset 100 with a range of 4..7 gives 104..107.
     */
    override fun getTextRange(): TextRange = rangeInParent.shiftRight(parent.textRange.startOffset)
}
