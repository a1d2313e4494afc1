/*
 * Configures the change-signature dialog for extract method, seeding it with a code fragment's
 * anchor, visibilities, parameters, throw ability and closure flag. Conflict checking merges the
 * closure or method conflicts with shadowing conflicts taken from the fragment. The title shows
 * whether a closure, a method or a free function is being extracted.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.SwiftNameSuggestionManager
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfoDialog
import com.jetbrains.swift.refactoring.changeInfo.collectClosureConflicts
import com.jetbrains.swift.refactoring.changeInfo.collectMethodConflicts
import com.jetbrains.swift.symbols.SwiftCallableSymbol

/**
 * The first entry of possibleVisibilities becomes the default, so that list must not be empty. The
 * signature is marked as throwing only when the fragment can throw.
 */
class SwiftExtractMethodDialog(suggestedName: String?,
                               private val fragmentInfo: SwiftCodeFragmentInfo,
                               returnType: SwiftType,
                               bodyBuilder: SwiftCallableBodyBuilder) : SwiftChangeInfoDialog(fragmentInfo.anchor,
                                                                                               fragmentInfo.possibleVisibilities,
                                                                                               fragmentInfo.possibleVisibilities.first(),
                                                                                               fragmentInfo.createExtractParameterInfo(),
                                                                                               escapeSuggestedName(suggestedName, fragmentInfo),
                                                                                               returnType,
                                                                                               if (fragmentInfo.canThrow) SwiftCallableSymbol.ThrowKind.THROWS else SwiftCallableSymbol.ThrowKind.NONE,
                                                                                               bodyBuilder,
                                                                                               fragmentInfo.isClosure,
                                                                                               true,
                                                                                               false,
                                                                                               false,
                                                                                               true,
                                                                                               false) {
  companion object {
    /**
     * Escapes the suggested name for the anchor's context. With a null suggestion, "closure" is
     * escaped for a closure fragment and "function" for any other fragment. An empty result list
     * yields an empty string.
     */
    fun escapeSuggestedName(suggestedName: String?, fragmentInfo: SwiftCodeFragmentInfo): String {
      val realName = suggestedName ?: if (fragmentInfo.isClosure) "closure" else "function"
      return SwiftNameSuggestionManager.escapeNamesForContext(arrayListOf(realName), fragmentInfo.anchor).firstOrNull() ?: ""
    }
  }

  // The conflict collector and the shadowing check both receive the same change info, and their
  // results go into one multimap keyed by element.
  override fun collectConflicts(): MultiMap<PsiElement, String> {
    val changeMethodInfo = createChangeMethodInfo()
    // Closures are checked against the fragment range at the anchor. Functions are checked against
    // the containing type and whether the fragment is static.
    val conflicts = if (isClosure) collectClosureConflicts(fragmentInfo.anchor,
                                                           fragmentInfo.fragmentRange,
                                                           changeMethodInfo) else collectMethodConflicts(fragmentInfo.anchor,
                                                                                                         fragmentInfo.containingType,
                                                                                                         changeMethodInfo,
                                                                                                         null,
                                                                                                         fragmentInfo.isStatic)

    // Shadowing conflicts are added after the collector's results, into the same map that is
    // returned.
    addConflictsFromShadowInfo(changeMethodInfo, fragmentInfo.createShadowInfo(), conflicts)
    return conflicts
  }

  override fun getHelpId(): String {
    return "refactoring.extractMethod"
  }

  // Runs after the superclass constructor. A closure takes precedence over a method, and anything
  // else gets the function extraction title.
  init {
    title = if (isClosure) EXTRACT_CLOSURE_DIALOG_TITLE
    else if (fragmentInfo.isMethod) EXTRACT_METHOD_DIALOG_TITLE
    else EXTRACT_FUNCTION_DIALOG_TITLE
  }
}
