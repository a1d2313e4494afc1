/*
 * Renames an Objective-C selector name that a Swift objc-name attribute declares, given as a
 * SwiftObjcNameFakePsiElement. prepareRenaming walks the hierarchy of the renamed declaration. It
 * adds matching Swift overrides, Objective-C methods and property accessors to allRenames, each
 * one wrapped or filtered by the element's SwiftObjcNameRenameType. renameElement then rewrites
 * the usages itself and changes only the selector piece at selectorIndex.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.usageView.UsageInfo
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.cidr.lang.symbols.objc.OCPropertySymbol
import com.jetbrains.cidr.lang.util.OCElementUtil
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.refactoring.rename.SwiftBaseRenameProcessor
import com.jetbrains.swift.refactoring.rename.SwiftOCMethodFakePsiElement
import com.jetbrains.swift.search.SwiftHierarchySearch

class SwiftObjcNameRenameProcessor: SwiftBaseRenameProcessor() {

  override fun canProcessElement(element: PsiElement): Boolean {
    return element is SwiftObjcNameFakePsiElement
  }

  /**
   * Each inheritor symbol is mapped to a PSI element to rename. A symbol is skipped if it has no
   * definition, is of another kind, or is rejected by the rename type.
   */
  override fun prepareRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String>, scope: SearchScope) {
    element as SwiftObjcNameFakePsiElement

    SwiftHierarchySearch.searchInheritors(element.element, scope).forEach { symbol ->
      symbol as OCSymbol

      val defelem = symbol.locateDefinition(element.project) ?: return@forEach
      val newDefelem: PsiElement?

      when (defelem) {
        is SwiftNamedElement -> {
          val dec = getDeclaration(defelem) ?: return@forEach

          // The rename type is cloned onto the override's own declaration, so usages are checked
          // against that declaration.
          newDefelem = SwiftObjcNameFakePsiElement(defelem, element.selectorIndex, element.renameType.clone(dec))
        }
        is OCMethod -> {
          newDefelem = SwiftOCMethodFakePsiElement(defelem, element.selectorIndex, null, null)
        }
        is OCSymbolDeclarator<*> -> {
          if (symbol !is OCPropertySymbol) return@forEach

          // Accessors are added even when the property declarator itself is not a target of this
          // rename.
          preparePropertyAccessors(symbol, element, newName, allRenames)

          newDefelem = if (element.renameType.shouldProcess(defelem)) defelem
                       else null
        }
        else -> {
          return@forEach
        }
      }

      // A null newDefelem leaves nothing to rename for this symbol, so it is skipped.
      allRenames.put(newDefelem ?: return@forEach, newName)
    }
  }

  /**
   * Collects the property's getter and setter definitions, plus virtual elements for owner methods
   * whose original symbol is this property.
   */
  private fun preparePropertyAccessors(symbol: OCPropertySymbol, element: SwiftObjcNameFakePsiElement, newName: String, allRenames: MutableMap<PsiElement, String>) {
    val renameType = element.renameType
    val project = element.project

    // An accessor without a definition yields true, so processing goes on to the next accessor.
    symbol.processAccessorMethods({ methodSymbol ->
      methodSymbol.locateDefinition(element.project)
        ?.let { defelem -> addAccessor(renameType, allRenames, newName, defelem)} 
      ?: true
    }, true, project)


    val ownerSymbol = symbol.parent
    ownerSymbol.processMembers(null, OCMethodSymbol::class.java, { methodSymbol ->
      if (methodSymbol.originalSymbol == symbol) {
        addAccessor(renameType, allRenames, newName, OCSymbolHolderVirtualPsiElement(methodSymbol, project))
      }
      true
    })
  }

  /**
   * Always returns true so the processors keep iterating. A setter reached from a
   * declaration-level rename gets a set prefix, so newName bar becomes setBar.
   */
  private fun addAccessor(renameType: SwiftObjcNameRenameType, allRenames: MutableMap<PsiElement, String>, newName: String, defelem: PsiElement): Boolean {
    if (renameType.shouldProcess(defelem)) {
      allRenames.put(defelem, renameType.getNameToUse(newName, defelem))
    }
    return true
  }

  override fun renameElement(element: PsiElement, newName: String, usages: Array<UsageInfo>, listener: RefactoringElementListener?) {
    element as SwiftObjcNameFakePsiElement

    usages.forEach { usage ->
      val usageElement = usage.element
      // The name is computed per usage, since setter call sites may need the set-prefixed form.
      val nameToRename = element.renameType.getNameToUse(newName, usageElement)
      when {
        usageElement is OCSendMessageExpression -> {
          // Only the selector identifier at selectorIndex is replaced. A message with fewer
          // arguments is left untouched.
          val identifier = usageElement.arguments.getOrNull(element.selectorIndex)
                             ?.argumentSelector
                             ?.selectorIdentifier ?: return@forEach
          OCElementUtil.replaceWithIdentifier(identifier, nameToRename, element)
        }
        usageElement is OCSelectorExpression -> {
          val identifier = usageElement.selectorParts?.getOrNull(element.selectorIndex) ?: return@forEach
          OCElementUtil.replaceWithIdentifier(identifier, nameToRename, element)
        }
        // Plain references carry a single name, so they are renamed only when the first selector
        // piece changes.
        element.selectorIndex == 0 -> {
          usage.reference?.handleElementRename(nameToRename)
        }
        else -> return@forEach
      }
    }

    // The usages were already rewritten above, and passing none keeps the base processor from
    // renaming them again.
    super.renameElement(element, newName, emptyArray(), listener)
  }


}
