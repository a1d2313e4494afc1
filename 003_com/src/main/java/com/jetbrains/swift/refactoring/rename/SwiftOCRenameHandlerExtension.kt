/*
 * Makes the Objective-C rename handler ignore any element that OCSwiftNameRenameHandler reports as
 * a Swift-name rename.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.refactoring.rename.OCRenameHandlerExtension
import com.jetbrains.swift.refactoring.rename.swiftName.OCSwiftNameRenameHandler

class SwiftOCRenameHandlerExtension : OCRenameHandlerExtension() {
    override fun shouldIgnore(element: PsiElement): Boolean =
        OCSwiftNameRenameHandler.isRenamingSwiftName(element)
}
