/*
 * Configures the shared change-signature dialog for extracting a function, method or closure. It
 * feeds the dialog the fragment's parameters, visibility choices, async/throws kind and actor
 * isolation. Its conflict check rebuilds the method info from the dialog's current state. It then
 * combines the generic method or closure conflicts with clashes where a new parameter and a
 * fragment symbol would shadow each other.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfoDialog
import com.jetbrains.swift.refactoring.changeInfo.collectClosureConflicts
import com.jetbrains.swift.refactoring.changeInfo.collectMethodConflicts
import com.jetbrains.swift.refactoring.escapeNamesForContext

class SwiftExtractFunctionDialog(
  suggestedName: String?, private val fragmentInfo: SwiftCodeFragmentInfo,
  returnType: SwiftType,
  bodyBuilder: SwiftCallableBodyBuilder
) : SwiftChangeInfoDialog(
  fragmentInfo.anchor,
  fragmentInfo.possibleVisibilities,
  fragmentInfo.possibleVisibilities.first(),
  fragmentInfo.createExtractParameterInfo(),
  escapeSuggestedName(suggestedName, fragmentInfo),
  returnType,
  fragmentInfo.executionContext.getAsyncThrowKind(),
  fragmentInfo.executionContext.isNeedsIsolation,
  fragmentInfo.executionContext.globalActor,
  bodyBuilder,
  fragmentInfo.isClosure,
  canBeStatic = true,
  allowExplicitVoidReturn = false,
  showExtractOptions = false,
  makeDuplicateHintVisible = true,

  allowCurryingFunction = false,
  allowRenameArgumentLabels = false
) {
  companion object {
    fun escapeSuggestedName(suggestedName: String?, fragmentInfo: SwiftCodeFragmentInfo): String {
      // Falls back to "closure" or "function" when no name is suggested, then escapes the name for
      // the anchor's context. An empty string results if escaping yields nothing.
      val realName = suggestedName ?: if (fragmentInfo.isClosure) "closure" else "function"
      return escapeNamesForContext(listOfNotNull(realName), fragmentInfo.anchor).firstOrNull() ?: ""
    }
  }

  init {
    // isClosure comes from the base dialog, while the choice between method and function comes
    // from the fragment.
    title = when {
      isClosure -> SwiftBundle.message("extract.method.title.closure")
      fragmentInfo.isMethod -> SwiftBundle.message("extract.method.title.method")
      else -> SwiftBundle.message("extract.method.title.function")
    }
  }

  /**
   * Validates the signature as currently entered. Closures are checked against the fragment range,
   * and methods against the containing type and whether the fragment is static.
   */
  override fun collectConflicts(): MultiMap<PsiElement, String> {
    val methodInfo = createChangeMethodInfo()
    val conflicts = if (isClosure) {
      collectClosureConflicts(fragmentInfo.anchor, fragmentInfo.fragmentRange, methodInfo)
    }
    else {
      collectMethodConflicts(fragmentInfo.anchor, fragmentInfo.containingType, methodInfo, null, fragmentInfo.isStatic)
    }
    addConflictsFromShadowInfo(methodInfo, fragmentInfo.createShadowInfo(), fragmentInfo.project, conflicts)

    return conflicts
  }

  override fun getHelpId(): String = if (isClosure) "refactoring.extractClosure" else "refactoring.extractMethod"
}
