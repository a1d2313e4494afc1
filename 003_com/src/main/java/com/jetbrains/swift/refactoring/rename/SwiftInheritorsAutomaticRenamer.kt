/*
 * Collects inheritors of a renamed Swift callable, or of the callable that owns a renamed
 * parameter, as elements to rename with it. Swift inheritors get the new name, and others get a
 * name built by OCSwiftObjcNameProvider; OCMethod definitions are wrapped in
 * SwiftOCMethodFakePsiElement. All the work happens in the constructor, which fills myElements and
 * allRenames, and getRenames and getNewName then read them.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.naming.AutomaticRenamer
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.impl.OCSwiftObjcNameProvider

class SwiftInheritorsAutomaticRenamer(element: PsiElement, val newName: String) : AutomaticRenamer() {
  /**
   * New name for each element, in the order found.
   */
  private val allRenames = LinkedHashMap<PsiNamedElement, String>()

  init {
    processInheritors(element)
  }

  private fun processInheritors(element: PsiElement) {
    val parameterInfo = SwiftRenameUtils.getParameterInfo(element)
    // A parameter renamed through anything but its external name identifier has no inheritors to
    // rename.
    if (parameterInfo != null && !parameterInfo.isExternalName(element)) return
    val swiftIndex = parameterInfo?.parameterIndex
    // Defaults to 0 when no parameter is renamed.
    val ocIndex = parameterInfo?.let { OCSwiftObjcNameProvider.parameterIndexWithError(it.callable.swiftSymbol as SwiftCallableSymbol?, it.parameterIndex) } ?: 0

    val newOcName =
      when {
        parameterInfo != null -> {
          // A missing symbol returns from processInheritors, leaving nothing to rename.
          val symbol = parameterInfo.callable.swiftSymbol as SwiftCallableSymbol? ?: return
          OCSwiftObjcNameProvider.getParameterObjcName(symbol, element.project, newName, parameterInfo.parameterIndex)
        }
        element is SwiftCallableDeclaration<*> -> {
          val symbol = element.swiftSymbol as SwiftCallableSymbol? ?: return
          OCSwiftObjcNameProvider.getMethodShortObjcName(symbol, element.project, newName)
        }
        else -> newName
      }

    val toSearch = parameterInfo?.callable ?: element
    SwiftHierarchySearch.searchInheritors(toSearch).forEach(Processor {
      var definition: PsiElement? = it.locateDefinition(element.project)
      when (definition) {
        is OCMethod -> {
          // Subscript inheritors defined as OCMethod become null and are skipped below.
          definition = if (toSearch !is SwiftSubscriptDeclaration) {
            SwiftOCMethodFakePsiElement(definition, ocIndex, swiftIndex, newName)
          }
          else null
        }
        is SwiftCallableDeclaration<*> -> {
          definition = if (swiftIndex != null) {
            // For a parameter rename, the inheritor's parameter at the same Swift index is renamed
            // through its external name identifier.
            SwiftRenameUtils.getParameter(definition, swiftIndex)?.externalNameIdentifier
          } else {
            definition
          }
        }
      }
      // Returning true keeps the search going past results that have no named definition.
      val toInherit = definition as? PsiNamedElement ?: return@Processor true
      myElements.add(toInherit)
      allRenames[toInherit] = if (toInherit is SwiftPsiElement) newName else newOcName
      true
    })
  }

  override fun getRenames(): MutableMap<PsiNamedElement, String> {
    return allRenames
  }

  override fun getNewName(namedElement: PsiNamedElement): String? {
    // Elements never found in the search fall back to the plain new name.
    return allRenames.getOrDefault(namedElement, newName)
  }

  override fun getDialogTitle(): String =
    SwiftBundle.message("rename.inheritors")

  override fun getDialogDescription(): String =
    SwiftBundle.message("rename.inheritors.to")

  override fun entityName(): String =
    SwiftBundle.message("rename.inheritor.entity.name")

  override fun allowChangeSuggestedName(): Boolean {
    return false
  }

  override fun isSelectedByDefault(): Boolean {
    return true
  }
}
