/*
 * Carries out a rename whose target is an OCSwiftNameFakePsiElement. prepareRenaming walks the
 * member hierarchy of the declaration's symbol and adds the related definitions to allRenames
 * under the same new name. renameElement then rewrites each usage. A parameter rename edits the
 * argument label or the call argument at the stored index, and any other rename goes through the
 * usage's reference. The base processor finishes with no usages left to handle.
 */
package com.jetbrains.swift.refactoring.rename.swiftName

import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.search.OCSearchUtil
import com.jetbrains.cidr.lang.symbols.OCSymbolWithParent
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.refactoring.rename.SwiftBaseRenameProcessor
import com.jetbrains.swift.refactoring.rename.SwiftRenameUtils

class OCSwiftNameRenameProcessor : SwiftBaseRenameProcessor() {
    override fun canProcessElement(element: PsiElement): Boolean = element is OCSwiftNameFakePsiElement

    override fun prepareRenaming(
        element: PsiElement,
        newName: String,
        allRenames: MutableMap<PsiElement, String>,
        scope: SearchScope
    ) {
        element as OCSwiftNameFakePsiElement

        // Symbols without a parent have no member hierarchy, so nothing extra is added.
        val symbol = element.element.symbol as? OCSymbolWithParent ?: return
        OCSearchUtil.processMembersHierarchy(symbol, {
                                           // The symbol being renamed is skipped; returning true
                                           // keeps the walk going.
                                           if (it === symbol) return@processMembersHierarchy true

                                           // A non-Swift declarator is wrapped in a fake element
                                           // with the same index and selfIndex. For a parameter
                                           // rename, a Swift callable gives that parameter's
                                           // external name identifier. Otherwise the definition
                                           // itself is renamed, and a null result adds nothing.
                                           it.locateDefinition(element.project)?.run {
                                               if (this is OCSymbolDeclarator<*> && this !is SwiftPsiElement) {
                                                   OCSwiftNameFakePsiElement(this, element.index, element.selfIndex)
                                               }
                                               else if (this is SwiftCallableDeclaration<*> && element.index is SwiftNameIndex.Parameter) {
                                                   SwiftRenameUtils.getParameter(this, (element.index as SwiftNameIndex.Parameter).parameterIndex)?.externalNameIdentifier
                                               }
                                               else this
                                           }?.let { inheritor ->
                                               allRenames.put(inheritor, newName)
                                           }
                                           return@processMembersHierarchy true
                                       }, false, true, element.project)
    }

    override fun renameElement(element: PsiElement, newName: String, usages: Array<out UsageInfo>, listener: RefactoringElementListener?) {
        element as OCSwiftNameFakePsiElement

        val index = element.index
        usages.forEach {
            val usageElement = it.element
            when (index) {
                is SwiftNameIndex.Parameter -> {
                    val parameterIndex = index.parameterIndex
                    // A reference carrying labels is edited at that position. With labels [a, b]
                    // and index 1, b is renamed; with only one label, the code falls through to
                    // the call's argument list.
                    if (usageElement is SwiftReferenceExpression &&
                        usageElement.argumentLabelList.size > parameterIndex) {
                        usageElement.argumentLabelList[parameterIndex].handleElementRename(newName)
                        return@forEach
                    }

                    (usageElement?.parent as? SwiftCallExpression)?.argumentList?.argumentList?.run {
                        if (size > parameterIndex) {
                            get(parameterIndex).setName(newName)
                        }
                    }
                }
                else -> {
                    // Name renames go through the usage's reference; usages with no reference are
                    // left unchanged.
                    it.reference?.handleElementRename(newName)
                }
            }
        }

        // An empty usage array is passed because every usage was already rewritten above.
        super.renameElement(element, newName, emptyArray(), listener)
    }
}
