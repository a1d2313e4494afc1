/*
 * Stands for one selector part of an Objective-C method, chosen by index, so that the part can be
 * renamed alone. getName reads the text of that selector and setName rewrites it. swiftIndex and
 * swiftName are only carried along for the rename processor.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.RenameableFakePsiElement
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.cidr.lang.util.OCElementUtil
import javax.swing.Icon

internal class SwiftOCMethodFakePsiElement(val method: OCMethod, val index: Int, val swiftIndex: Int?, val swiftName: String?) : RenameableFakePsiElement(method) {

    override fun getIcon(): Icon? {
        return null
    }

    override fun getTypeName(): String {
        return ""
    }

    override fun getName(): String {
        // An index past the last selector gives an empty name instead of throwing.
        val selector = method.selectors.getOrNull(index) as PsiElement?
        return selector?.text ?: ""
    }

    override fun setName(newName: String): PsiElement {
        // If the index is out of range, the method is left unchanged. A new name of "_" deletes
        // the selector rather than renaming it.
        val selector = method.selectors.getOrNull(index) as PsiElement? ?: return this
        when (newName) {
            "_" -> OCChangeUtil.delete(selector)
            else -> OCElementUtil.replaceWithIdentifier(selector, newName, method)
        }
        return this
    }
}
