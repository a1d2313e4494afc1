/*
 * Lets a Swift refactoring such as rename retarget an element to the declaration it overrides and
 * records which super members were chosen. substituteSuperMember collects the non-synthetic super
 * members, asks the user (or a per-file flag in unit tests) whether to act on the base or only the
 * current declaration, and then hands the chosen element to the callback. The choice is stored as
 * user data on that element, and shouldRemoveOverrideSpecifier later reads and clears it. An empty
 * stored list means "only current", and a null one means nothing was recorded.
 */
@file:JvmName("SwiftSuperMembersRefactoringUtils")

package com.jetbrains.swift.refactoring

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.refactoring.rename.SwiftRenameUtils
import com.jetbrains.swift.search.SwiftHierarchySearch
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcDelegateSymbol
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly
import java.util.function.Consumer

/**
 * Holds the super members picked for the element; an empty list marks the "only current
 * declaration" choice.
 */
private val SUPER_ELEMENTS = Key<List<SwiftMemberSymbol>>("SwiftRefactoredSuperElements")
/**
 * Per-file switch read only in unit-test mode; an absent value counts as true.
 */
private val SHOULD_REFACTOR_SUPER_MEMBERS = Key<Boolean>("SwiftShouldRefactorSuperMembers")

fun PsiElement.getRefactoredSuperSymbols(): List<SwiftMemberSymbol>? = getUserData(SUPER_ELEMENTS)

fun PsiElement.putRefactoredSuperSymbols(symbols: List<SwiftMemberSymbol>?) {
  putUserData(SUPER_ELEMENTS, symbols)
}

/**
 * Sets the flag on the file, so it affects every element in that file.
 */
@TestOnly
internal fun PsiFile.refactorSuperMembers(value: Boolean) {
  putUserData(SHOULD_REFACTOR_SUPER_MEMBERS, value)
}

/**
 * Select super symbol to refactor
 */
internal fun substituteSuperMember(element: PsiElement, editor: Editor, callback: Consumer<in PsiElement>) {
  // The stored choice is cleared first, so a stale list from an earlier run cannot leak into
  // shouldRemoveOverrideSpecifier.
  val superMembers = element.getSuperMembers()
  element.putRefactoredSuperSymbols(null)
  if (superMembers.isNotEmpty()) {

    // An Objective-C delegate symbol is preferred. Otherwise the last member found is used as the
    // base declaration.
    val superSymbol = superMembers.lastOrNull { it is SwiftObjcDelegateSymbol } ?: superMembers.last()
    if (ApplicationManager.getApplication().isUnitTestMode) {
      selectElementToSubstitute(superSymbol, element, superMembers, callback, element.shouldRefactorSuperMembers())
    }
    else {
      // The count argument is only ever 1 or 2, which picks the singular or plural wording.
      val renameBase = SwiftBundle.message("refactor.base.declaration", if (superMembers.size > 1) 2 else 1)
      val renameCurrent = SwiftBundle.message("refactor.only.current.declaration")
      val title = createOverridesMessageTitle(superSymbol)
      JBPopupFactory.getInstance().createPopupChooserBuilder(mutableListOf(renameBase, renameCurrent))
        .setTitle(title)
        .setMovable(false)
        .setResizable(false)
        .setRequestFocus(true)
        .setItemChosenCallback {
          selectElementToSubstitute(superSymbol, element, superMembers, callback, it == renameBase)
        }
        .createPopup().showInBestPositionFor(editor)
    }
  }
  else {
    // With no super members, the element goes through unchanged and its stored list stays null.
    callback.accept(element)
  }
}

/**
 * Reads and clears the stored choice. It returns true only when the user kept the super members
 * untouched (empty list), the element has an override holder, and the new symbol no longer matches
 * any super method or property. A null list, meaning no super members existed, gives false.
 */
internal fun shouldRemoveOverrideSpecifier(element: PsiElement, newSymbol: SwiftSymbol?): Boolean {
  val renamedSuperMethods = element.getRefactoredSuperSymbols()
  element.putRefactoredSuperSymbols(null)
  if (renamedSuperMethods != null && renamedSuperMethods.isEmpty() && newSymbol != null) {
    if (element.overrideAttributeHolder == null) {
      return false
    }
    return when (newSymbol) {
      is SwiftCallableSymbol -> SwiftHierarchySearch.getSuperMethods(newSymbol, element.project)
      is SwiftVariableSymbol -> SwiftHierarchySearch.getSuperProperties(newSymbol, element.project)
      else -> return false
    }.none()
  }
  return false
}

/**
 * Finds the declaration that carries the override attribute. For a parameter this is the callable
 * three levels up, and for an identifier pattern it is the enclosing variable declaration.
 */
internal val PsiElement.overrideAttributeHolder: SwiftAttributesHolder?
  get() = when {
    this is SwiftAttributesHolder -> this
    parent is SwiftParameter -> {
      parent.parent.parent as? SwiftCallableDeclaration<*>
    }
    this is SwiftIdentifierPattern -> {
      PsiTreeUtil.getParentOfType(this, SwiftVariableDeclaration::class.java)
    }
    else -> null
  }

internal fun SwiftAttributesHolder.removeOverrideSpecifier() {
  attributes.removeDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)
}

/**
 * Parameters reuse their callable's super methods when the element is an external name. Type-like
 * declarations use associated types.
 */
private fun PsiElement.getSuperMembers(): List<SwiftMemberSymbol> {
  val parameterInfo = SwiftRenameUtils.getParameterInfo(this)
  return when {
    this is SwiftCallableDeclaration<*> -> SwiftHierarchySearch.getAllSuperMethods(this)
    parameterInfo != null && parameterInfo.isExternalName(this) ->
      SwiftHierarchySearch.getAllSuperMethods(parameterInfo.callable)
    this is SwiftVariable -> SwiftHierarchySearch.getAllSuperProperties(this)
    this is SwiftTypeDeclaration || this is SwiftTypeAliasDeclaration || this is SwiftAssociatedTypeDeclaration ->
      SwiftHierarchySearch.getSuperAssociatedTypes(this)
    else -> emptyList()
  }.filter { !it.isSynthetic }.let { superMembers ->
    if (parameterInfo != null && superMembers.none { it is SwiftObjcDelegateSymbol }) {
      // Each super callable is swapped for its parameter at the same index, and entries whose
      // definition or parameter cannot be found are dropped. This is skipped when any delegate
      // symbol is present, so the list then stays method symbols.
      superMembers.mapNotNull {
        val definition = it.let {
          (it as? SwiftCallableSymbol)?.locateDefinition(project)
        }
        definition?.let {
          (it as? SwiftCallableDeclaration<*>)?.let {
            SwiftRenameUtils.getParameter(it, parameterInfo.parameterIndex)
          }?.swiftSymbol
        }
      }
    }
    else superMembers
  }
}

@Nls
private fun createOverridesMessageTitle(superSymbol: SwiftSymbol): String {
  // For a parameter symbol, the title describes its enclosing member instead. Name and type may be
  // null, and they are passed to the message as they are.
  val memberSymbol = when {
    superSymbol is SwiftParameterSymbol -> superSymbol.context
    superSymbol is SwiftMemberSymbol -> superSymbol
    else -> null
  }
  val name = memberSymbol?.name
  val superType = memberSymbol?.containingTypeSymbol?.name
  return when (memberSymbol?.declarationKind) {
    SwiftDeclarationKind.method -> SwiftBundle.message("refactor.0.overrides.method.of.1", name, superType)
    SwiftDeclarationKind.property -> SwiftBundle.message("refactor.0.overrides.property.of.1", name, superType)
    SwiftDeclarationKind.initializer -> SwiftBundle.message("refactor.0.overrides.initializer.of.1", name, superType)
    SwiftDeclarationKind.subscript -> SwiftBundle.message("refactor.0.overrides.subscript.of.1", name, superType)
    SwiftDeclarationKind.associatedType -> SwiftBundle.message("refactor.0.overrides.associated.type.of.1", name, superType)
    else -> SwiftBundle.message("refactor.0.overrides.declaration.in.1", name, superType)
  }
}

private fun selectElementToSubstitute(
  superSymbol: SwiftMemberSymbol,
  element: PsiElement,
  superMembers: List<SwiftMemberSymbol>,
  callback: Consumer<in PsiElement>,
  renameSuper: Boolean
) {
  // When renaming the base, the definition must resolve, because it is asserted non-null.
  val target: PsiElement = if (renameSuper) superSymbol.locateDefinition(element.project)!! else element
  val membersToRename = if (renameSuper) superMembers else emptyList()
  target.putRefactoredSuperSymbols(membersToRename)
  // The callback receives originalElement rather than the target itself, while the choice is
  // stored on the target.
  callback.accept(target.originalElement)
}

/**
 * Compares with false so that a missing file or a missing flag both mean "refactor super members".
 */
private fun PsiElement.shouldRefactorSuperMembers() =
  containingFile?.getUserData(SHOULD_REFACTOR_SUPER_MEMBERS) != false
