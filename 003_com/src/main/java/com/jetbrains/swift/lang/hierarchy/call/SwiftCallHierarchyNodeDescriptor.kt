/*
 * Presents one Swift node of the call hierarchy and builds its highlighted label. update runs the
 * base update and picks the element to show: an enclosing subscript, else the first identifier
 * pattern of an enclosing variable declaration, else the passed element. It then sets the icon and
 * rebuilds the text: the formatted name, module, closure usage, accessor kind, polymorphic marker
 * and usage count. The node is reported invalid when there is no element or no name. The
 * aggregator fills possibleInheritors and usageInClosureName before display.
 */
package com.jetbrains.swift.lang.hierarchy.call

import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol

import com.intellij.ide.IdeBundle
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.util.CompositeAppearance
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCBundle
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.hierarchy.polyglot.PolyglotCallHierarchyNodeDescriptor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftDidSetClause
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImplicitGetterClause
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftSetterClause
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftWillSetClause
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftSymbol
import java.awt.Font

internal class SwiftCallHierarchyNodeDescriptor(
  project: Project,
  parentDescriptor: PolyglotCallHierarchyNodeDescriptor?,
  element: PsiElement,
  isBase: Boolean,
  navigateToReference: Boolean
) : PolyglotCallHierarchyNodeDescriptor(project, parentDescriptor, element, isBase, navigateToReference), Navigatable {

  /**
   * Filled through addPossibleInheritor. When it is not empty, the label gets the polymorphic-call
   * marker.
   */
  var possibleInheritors: MutableList<OCSymbol> = ArrayList()
  /**
   * An empty value means no "usage in" label is added.
   */
  var usageInClosureName: String = ""

  private fun getEnclosingElement(): PsiElement? {
    val psiElement = getPsiElement()
    return if (psiElement != null) getEnclosingElement(psiElement) else null
  }

  // Prefer the enclosing subscript or variable declaration over the element itself.
  private fun getEnclosingElement(element: PsiElement?): PsiElement? {
    // The subscript and variable lookups start from the descriptor's own element, not the
    // argument, and are strict, so the element itself never matches.
    val psiElement = getPsiElement()
    if (psiElement != null) {
      val subscriptDeclaration = PsiTreeUtil.getParentOfType(psiElement, SwiftSubscriptDeclaration::class.java, true)
      if (subscriptDeclaration != null) {
        return subscriptDeclaration
      }
    }

    val psiElement1 = getPsiElement()
    val pattern = psiElement1?.let {
      val variableDeclaration = PsiTreeUtil.getParentOfType(it, SwiftVariableDeclaration::class.java, true)
      // Only the first variable counts, and only if it is an identifier pattern. For var a, b the
      // pattern of a is used.
      variableDeclaration?.variables?.firstOrNull() as? SwiftIdentifierPattern
    }

    return when {
      pattern != null -> pattern
      // With no such pattern, the result comes from the passed element. A null element gives null,
      // which update treats as invalid.
      element != null -> SwiftPsiUtil.nonStrictParentOfType(element, PsiElement::class)
      else -> null
    }
  }

  override fun addPossibleInheritor(symbol: OCSymbol) {
    possibleInheritors.add(symbol)
  }

  override fun update(): Boolean {
    // The old text and icon are captured before super.update so that the return value can report a
    // change.
    val oldText = myHighlightedText
    val oldIcon = icon
    val changes = super.update()

    val enclosingElement = getEnclosingElement() ?: return invalidElement()

    installIcon(enclosingElement, changes)
    if (!setNodeText(enclosingElement)) return invalidElement()

    // The result is true if the base update changed anything or the rebuilt text or icon differs
    // from before.
    return changes || myHighlightedText != oldText || icon != oldIcon
  }

  private fun setNodeText(enclosingElement: PsiElement): Boolean {
    // The label is rebuilt from scratch on every update, so labels from earlier updates never pile
    // up.
    myHighlightedText = CompositeAppearance()
    val mainTextAttributes = TextAttributes(myColor, null, null, null, Font.PLAIN)
    // A missing name makes update mark the node invalid.
    val formattedName = getFormattedName(enclosingElement) ?: return false
    myHighlightedText.ending.addText(formattedName, mainTextAttributes)

    // The module label is " (name)", or null when no module name is found for the file.
    myHighlightedText.ending.addText(getModuleNameLabel(enclosingElement), HierarchyNodeDescriptor.getPackageNameAttributes())

    if (usageInClosureName.isNotEmpty()) {
      myHighlightedText.ending.addText(getUsageInLabel(), HierarchyNodeDescriptor.getPackageNameAttributes())
    }

    // Accessor clauses such as get, set, willSet and didSet get their kind in parentheses after
    // the name.
    if (psiElement is SwiftModifierClause) {
      myHighlightedText.ending.addText(getModifierLabel(), HierarchyNodeDescriptor.getPackageNameAttributes())
    }

    if (possibleInheritors.isNotEmpty()) {
      myHighlightedText.ending.addText(" ${OCBundle.message("polymorphic.call")}", HierarchyNodeDescriptor.getPackageNameAttributes())
    }

    // The count suffix appears only when the element was hit more than once.
    if (usages > 1) {
      val usagesSuffix = IdeBundle.message("node.call.hierarchy.N.usages", usages)
      myHighlightedText.ending.addText(" $usagesSuffix", HierarchyNodeDescriptor.getUsageCountPrefixAttributes())
    }

    return true
  }

  private fun getFormattedName(enclosingElement: PsiElement): String? {
    val symbol = enclosingElement.asSwiftSymbol()
    return SwiftPresentationUtil.getSymbolPresentationWithType(symbol, project, (enclosingElement as? PsiNamedElement)?.name)
  }

  private fun getModifierLabel(): String {
    val word = when (psiElement) {
      is SwiftSetterClause -> "set"
      is SwiftGetterClause -> "get"
      is SwiftImplicitGetterClause -> "get"
      is SwiftWillSetClause -> "willSet"
      is SwiftDidSetClause -> "didSet"
      else -> {
        // An unexpected element kind is logged and still yields " ()".
        OCLog.LOG.error("Unexpected element $psiElement")
        ""
      }
    }

    return " ($word)"
  }

  private fun getModuleNameLabel(enclosingElement: PsiElement): String? {
    val virtualFile = enclosingElement.containingFile.virtualFile
    val moduleName = SwiftModuleUtil.getModuleName(virtualFile, project)
    return if (moduleName != null) " ($moduleName)" else null
  }

  private fun getUsageInLabel(): String {
    // The text is wrapped as " (…)" to match the module label's style.
    val usageInString = SwiftBundle.message("call.hierarchy.usage.in", usageInClosureName)

    return " ($usageInString)"
  }
}
