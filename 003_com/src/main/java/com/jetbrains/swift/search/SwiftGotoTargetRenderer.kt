/*
 * Renders Swift and Objective-C declarations in goto popups, taking icon, name, container and
 * location text from a presentation that SwiftGotoTargetPresentationProvider builds. The
 * comparator reuses the rendered name, then ranks each element by the kind of its own or enclosing
 * type.
 */
package com.jetbrains.swift.search

import com.intellij.ide.ui.UISettings
import com.intellij.ide.util.DefaultPsiElementCellRenderer
import com.intellij.psi.PsiElement
import com.intellij.util.TextWithIcon
import com.jetbrains.cidr.lang.psi.OCClassDeclaration
import com.jetbrains.cidr.lang.psi.OCProtocol
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import kotlin.comparisons.compareBy

class SwiftGotoTargetRenderer() : DefaultPsiElementCellRenderer() {

  /**
   * Each call builds a new provider and presentation, so the icon, text and container lookups each
   * compute it again; a null presentation gives a null icon or container and empty text.
   */
  private fun getPresentation(element: PsiElement) = SwiftGotoTargetPresentationProvider().getTargetPresentation(element, false)

  override fun getIcon(element: PsiElement) = getPresentation(element)?.icon
  override fun getElementText(element: PsiElement) = getPresentation(element)?.presentableText ?: ""
  override fun getContainerText(element: PsiElement, name: String) = getPresentation(element)?.containerText

  override fun getItemLocation(value: Any): TextWithIcon? {
    // Location is returned only when the setting is on, the value is a PsiElement, and both the
    // presentation and its location text are non-null.
    if (!UISettings.getInstance().showIconInQuickNavigation) return null
    val element = value as? PsiElement ?: return null
    val presentation = getPresentation(element) ?: return null
    return TextWithIcon(presentation.locationText ?: return null, presentation.locationIcon)
  }

  // Extensions go last; then by name, by kind of the (containing) type, and by position in the file.
  override fun getComparator(): Comparator<PsiElement> {
    return compareBy<PsiElement> { it is SwiftExtensionDeclaration }
      .thenBy { getElementText(it) }
      .thenBy { getDeclarationOrder(thisOrContainingClass(it)) }
      .thenBy { it.textOffset }
  }

  /**
   * Type declarations rank by their own kind; any other element ranks by its containing class, so
   * a method inside a struct gets order 3.
   */
  private fun thisOrContainingClass(psiElement: PsiElement?): PsiElement? {
    return psiElement as? SwiftTypeDeclaration ?:
      psiElement as? OCClassDeclaration ?:
      psiElement?.let { SwiftPsiUtil.getContainingClass(it) }
  }
  /**
   * A null element or an unlisted kind gets 0, so it sorts ahead of protocols (1) when names are
   * equal.
   */
  private fun getDeclarationOrder(psiElement: PsiElement?): Int {
    return when {
      psiElement is SwiftProtocolDeclaration -> 1
      psiElement is OCProtocol -> 1
      psiElement is SwiftClassDeclaration -> 2
      psiElement is OCClassDeclaration -> 2
      psiElement is SwiftStructDeclaration -> 3
      psiElement is SwiftEnumDeclaration -> 4
      psiElement is SwiftExtensionDeclaration -> 5
      else -> 0
    }
  }
}
