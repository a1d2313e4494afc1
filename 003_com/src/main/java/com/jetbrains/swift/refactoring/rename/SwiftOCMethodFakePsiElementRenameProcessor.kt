/*
 * Renames SwiftOCMethodFakePsiElement. It searches the references to the whole Objective-C method
 * and narrows each one to the selector part being renamed. Swift usages are mapped to the argument
 * label or call argument at swiftIndex. Other usages are turned into references by
 * OCSwiftFakeSelectorIdentifierReference. renameElement rewrites Swift usages with swiftName and
 * all other usages with the new name, and only then lets the base processor rename the element
 * itself.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.intellij.refactoring.rename.RenameUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils

internal class SwiftOCMethodFakePsiElementRenameProcessor : RenamePsiElementProcessor() {

    override fun canProcessElement(element: PsiElement): Boolean {
        return when (element) {
            is SwiftOCMethodFakePsiElement -> true
            else -> false
        }
    }

    override fun findReferences(element: PsiElement, searchScope: SearchScope, searchInCommentsAndStrings: Boolean): Collection<PsiReference> {
        @Suppress("NAME_SHADOWING") val element = element as SwiftOCMethodFakePsiElement
        val result = mutableListOf<PsiReference>()
        val method = element.method
        for (reference in ReferencesSearch.search(method, searchScope).findAll()) {
            val referenceElement = reference.element
            val ref = if (referenceElement is SwiftPsiElement) {
                // A Swift usage that cannot be narrowed to a single part is dropped, so the whole
                // reference is never renamed in its place.
                transformSwiftReference(element, referenceElement) ?: continue
            } else {
                OCSwiftFakeSelectorIdentifierReference.transformReference(reference, element.index, method)
            }
            result.add(ref)
        }

        return result
    }

    /**
     * A null swiftIndex returns the whole reference expression. Otherwise an argument label at
     * that position is used first. Failing that, the enclosing call's arguments are used, and
     * positions past the last argument count into the trailing closures.
     */
    private fun transformSwiftReference(element: SwiftOCMethodFakePsiElement, referenceElement: SwiftPsiElement): PsiReference? {
        val swiftIndex: Int? = element.swiftIndex
        return when (referenceElement) {
            is SwiftReferenceExpression -> {
                when (swiftIndex) {
                    null -> referenceElement
                    else -> {
                        val argumentLabelList = referenceElement.argumentLabelList
                        val argumentLabel = argumentLabelList.getOrNull(swiftIndex)
                        if (argumentLabel != null) {
                            return argumentLabel
                        }

                        // A reference that is not part of a call gives null, and the caller then
                        // drops the usage.
                        val swiftCallFromUsage = SwiftObjcChangeSignatureUtils.getSwiftCallFromUsage(referenceElement) ?: return null
                        val argumentList = swiftCallFromUsage.argumentList
                        val arguments = argumentList?.argumentList ?: emptyList()

                        val argsCount = arguments.size
                        // Example: with 2 arguments and swiftIndex 3, this takes trailing closure
                        // 3 - 2 = 1, which is the second one.
                        if (swiftIndex < argsCount) {
                            arguments.getOrNull(swiftIndex)?.nameIdentifier_2
                        } else {
                            swiftCallFromUsage.trailingClosureArgumentList
                                    .getOrNull(swiftIndex - argsCount)?.nameIdentifier_2
                        }
                    }
                }
            }
            else -> null
        }
    }

    override fun renameElement(element: PsiElement, newName: String, usages: Array<out UsageInfo>, listener: RefactoringElementListener?) {
        @Suppress("NAME_SHADOWING") val element = element as SwiftOCMethodFakePsiElement

        for (usage in usages) {
            // A Swift usage receives swiftName. If there is no swiftName, the usage is skipped and
            // keeps its spelling. A usage outside Swift receives newName.
            val alternate = if (usage.element is SwiftPsiElement && element.swiftName != null) {
                element.swiftName
            } else if (usage.element is SwiftPsiElement) {
                continue
            } else {
                newName
            }

            RenameUtil.rename(usage, alternate)
        }

        // Usages are passed as empty because they were already renamed above, so the base
        // processor only calls the element's setName, which edits the selector.
        super.renameElement(element, newName, emptyArray(), listener)
    }
}
