package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.refactoring.getRefactoredSuperSymbols
import com.jetbrains.swift.refactoring.overrideAttributeHolder
import com.jetbrains.swift.refactoring.removeOverrideSpecifier
import com.jetbrains.swift.refactoring.shouldRemoveOverrideSpecifier
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * What the Swift rename steps share: the parameter a name belongs to, the super members renamed along, the `override`
 * specifier that a rename may make wrong, and the tidying after a rename.
 */
object SwiftRenameUtils {
  /**
   * The parameter of a function, initializer or subscript that [element] (the parameter or one of its names) belongs to;
   * null for closure parameters and everything else.
   */
  @JvmStatic
  fun getParameterInfo(element: PsiElement?): ParameterInfo? {
    val parameter = element as? SwiftParameter ?: element?.parent as? SwiftParameter ?: return null
    val clause = parameter.parent as? SwiftParameterClause ?: return null
    val callable = clause.parent as? SwiftCallableDeclaration<*> ?: return null
    if (callable.parameterClause != clause) return null
    val symbol = parameter.swiftSymbol as? SwiftParameterSymbol ?: return null
    return ParameterInfo(callable, symbol, clause.parameterList.indexOf(parameter))
  }

  @JvmStatic
  fun getParameter(callable: SwiftCallableDeclaration<*>, index: Int): SwiftParameter? =
    callable.parameterClause?.parameterList?.getOrNull(index)

  /**
   * The super members chosen when the rename started (see substituteSuperMember) are renamed with the element.
   */
  @JvmStatic
  fun prepareSuperMembersRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String?>) {
    val superSymbols = element.getRefactoredSuperSymbols() ?: return
    val parameterInfo = getParameterInfo(element)
    for (symbol in superSymbols) {
      var definition = symbol.locateDefinition(element.project) ?: continue
      // A super parameter is renamed by its external name, like the parameter the rename started from.
      if (parameterInfo != null && definition is SwiftParameter) definition = definition.externalNameIdentifier ?: continue
      if (definition != element && definition !in allRenames) allRenames[definition] = newName
    }
  }

  /**
   * Drops `override` when the element, under its new name, no longer overrides anything: the declaration is copied,
   * the copy renamed, and its symbol checked against the super members.
   */
  @JvmStatic
  fun removeOverrideSpecifierIfNeeded(element: PsiElement, newName: String) {
    val holder = element.overrideAttributeHolder ?: return
    // Only a rename of the current declaration alone (an empty list of super members renamed along) can make it wrong.
    val newSymbol = if (element.getRefactoredSuperSymbols()?.isEmpty() == true) renamedSymbol(holder, element, newName) else null
    if (shouldRemoveOverrideSpecifier(element, newSymbol)) holder.removeOverrideSpecifier()
  }

  private fun renamedSymbol(holder: PsiElement, element: PsiElement, newName: String): SwiftSymbol? {
    val copy = holder.copy()
    val renamed = findSameElement(holder, element, copy) ?: return null
    (renamed as? SwiftNamedElement ?: renamed.parent as? SwiftNamedElement)?.setName(newName) ?: return null
    val declarator = when (copy) {
      is SwiftVariableDeclaration -> findSameElement(holder, PsiTreeUtil.getParentOfType(element, SwiftSymbolDeclarator::class.java, false), copy)
      else -> copy
    }
    return (declarator as? SwiftSymbolDeclarator<*>)?.swiftSymbol
  }

  /** The element of [copy] at the place [element] has in [original]. */
  private fun findSameElement(original: PsiElement, element: PsiElement?, copy: PsiElement): PsiElement? {
    if (element == null) return null
    val path = ArrayList<Int>()
    var e: PsiElement = element
    while (e != original) {
      val parent = e.parent ?: return null
      path.add(parent.children.indexOf(e).takeIf { it >= 0 } ?: return null)
      e = parent
    }
    var result = copy
    for (i in path.asReversed()) result = result.children.getOrNull(i) ?: return null
    return result
  }

  /**
   * After a parameter name was renamed, an external name equal to the internal one says nothing more:
   * `func f(x x: Int)` becomes `func f(x: Int)` (not in subscripts, where the external name is what makes a label).
   */
  @JvmStatic
  fun doPostRenameCleanup(element: PsiElement?) {
    val parameter = element as? SwiftParameter ?: element?.parent as? SwiftParameter ?: return
    if (!parameter.isValid || getParameterInfo(parameter)?.callable is SwiftSubscriptDeclaration) return
    val external = parameter.externalNameIdentifier ?: return
    val internal = parameter.internalNameIdentifier ?: return
    if (external == internal || external.text != internal.text) return
    (external.nextSibling as? PsiWhiteSpace)?.delete()
    external.delete()
  }

  /**
   * Text occurrences written in backticks (`` `name` `` in comments and strings) are widened to take the backticks
   * along, so the new name does not keep escapes of the old one.
   */
  @JvmStatic
  fun updateUsagesWithSurroundingEscapes(usages: Array<UsageInfo>, element: PsiElement): Array<UsageInfo> =
    usages.map { usage ->
      val usageElement = usage.element
      val range = usage.rangeInElement
      if (!usage.isNonCodeUsage || usageElement == null || range == null) return@map usage
      val text = usageElement.text
      if (range.startOffset > 0 && range.endOffset < text.length && text[range.startOffset - 1] == '`' && text[range.endOffset] == '`')
        UsageInfo(usageElement, range.startOffset - 1, range.endOffset + 1, true)
      else usage
    }.toTypedArray()

  /** True when the caret stands on the `init` keyword of an initializer declaration. */
  @JvmStatic
  fun isInitDeclarationAtCaret(editor: Editor): Boolean {
    val project = editor.project ?: return false
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return false
    val leaf = file.findElementAt(editor.caretModel.offset) ?: return false
    return leaf.parent is SwiftInitializerDeclaration && leaf.text == "init"
  }

  /**
   * An initializer has no name of its own: renaming it renames its type, unless the caret stands on the `init`
   * keyword, where nothing is renamed (null).
   */
  @JvmStatic
  fun substituteInitializer(element: PsiElement, editor: Editor): PsiElement? {
    if (element !is SwiftInitializerDeclaration) return element
    if (isInitDeclarationAtCaret(editor)) return null
    return PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java)
  }
}
