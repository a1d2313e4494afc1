package com.jetbrains.swift.lang.structure

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ColoredItemPresentation
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCMarkedStructureViewElement
import com.jetbrains.cidr.lang.hierarchy.structureVIew.OCStructureViewElement

import javax.swing.Icon

class SwiftStructureViewMarkElement(private val element: PsiElement, private val text: String) : StructureViewTreeElement, ItemPresentation, ColoredItemPresentation, OCMarkedStructureViewElement {

    /**
     * Returning this means the getPresentableText, getIcon and getTextAttributesKey overrides
     * below supply what the tree draws for the node.
     */
    override fun getPresentation(): ItemPresentation {
        return this
    }

    /**
     * Always an empty array, so the mark never expands.
     */
    override fun getChildren(): Array<TreeElement> {
        return arrayOf()
    }

    override fun getValue(): Any? {
        return element
    }

    override fun navigate(requestFocus: Boolean) {
        (element as Navigatable).navigate(requestFocus)
    }

    override fun canNavigate(): Boolean {
        // Gives false instead of failing when the wrapped element is not Navigatable.
        return (element as? Navigatable)?.canNavigate() ?: false
    }

    override fun canNavigateToSource(): Boolean {
        return (element as? Navigatable)?.canNavigateToSource() ?: false
    }

    override fun getPresentableText(): String? {
        return text
    }

    override fun getLocationString(): String? {
        return null
    }

    override fun getIcon(unused: Boolean): Icon? {
        // A blank 16-pixel icon is returned rather than null.
        return EmptyIcon.ICON_16
    }

    override fun getTextAttributesKey(): TextAttributesKey? {
        return OCStructureViewElement.OC_PRAGMA_MARK
    }

    /**
     * Both this and getValue return the wrapped element.
     */
    override fun getParentMarkElement(): PsiElement? {
        return element
    }
}
