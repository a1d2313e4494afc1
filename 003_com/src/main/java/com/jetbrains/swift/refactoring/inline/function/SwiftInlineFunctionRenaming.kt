package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement

/**
 * Handles renaming logic for an inlined function.
 * In particular, it makes sure names of the declarations do not clash with the context names.
 */
class SwiftInlineFunctionRenaming(
  declaredNames: Set<String>,
  private val contextNames: () -> Set<String>,
) {
  /**
   * The set is copied so declareNewName can add names without touching the caller's set.
   */
  private val _declaredNames = declaredNames.toMutableSet()
  private val declaredNames: Set<String> get() = _declaredNames

  private val renaming = mutableMapOf<String, String>()

  val effectivelyUsedNames: Set<String>
    get() = contextNames() + ((declaredNames - renaming.keys) + renaming.values)

  /**
   * Names that don't clash with the context stay unchanged. A clashing name is renamed once and
   * memoized, so every occurrence gets the same new name.
   */
  operator fun get(oldName: String): String {
    if (!contextNames().contains(oldName)) return oldName
    if (oldName in renaming) return renaming.getValue(oldName)
    // Uniqueness is checked against declared names too, so a new name never collides with another
    // declaration.
    return makeSwiftInlineUniqueName(oldName, contextNames() + declaredNames).also {
      renaming[oldName] = it
    }
  }

  /**
   * Checks if the element can be renamed, if so, renames to a unique name
   * that is not present in the context names.
   * For this to work properly, [declaredNames] should contain all declared names in the function being inlined.
   */
  fun rename(element: PsiElement, oldName: String, handleRename: (newName: String) -> PsiElement): PsiElement {
    if (oldName !in declaredNames) return element
    if (!element.canBeRenamedInSwiftInlineRefactoring) return element
    val newName = get(oldName)
    if (newName == oldName) return element
    return handleRename(newName)
  }

  fun declareNewName(name: String): String {
    val newName = if (name in contextNames() || name in declaredNames) {
      makeSwiftInlineUniqueName(name, contextNames() + declaredNames + renaming.values)
    } else {
      name
    }
    // The name is recorded so later renames and declarations avoid it.
    _declaredNames.add(newName)
    return newName
  }
}
