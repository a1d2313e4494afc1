/*
 * Drives the inlining of one Swift function. hasNoConflicts gathers problems for a reference
 * element into a conflicts map. performRefactoring turns the element into an inlined reference and
 * passes it, with the declaration's original subject, to declarationData.inline. Both methods map
 * the element through inlinedReference. includeDocComments starts from the saved inline-method
 * setting and is read each time a reference is inlined.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.collect
import com.jetbrains.swift.refactoring.inline.SwiftInlineRefactoring
import com.jetbrains.swift.refactoring.rename.SwiftRefactoringSettings
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFromReference

class SwiftInlineFunctionRefactoring(override val declarationData: SwiftInlineFunctionDeclarationData,
                                     override val reference: PsiReference?,
                                     var includeDocComments: Boolean = SwiftRefactoringSettings.instance.inlineMethodDocComments) : SwiftInlineRefactoring(SwiftBundle.message("inline.function.description")) {

  override fun performRefactoring(element: PsiElement) {
    // An element that is neither inside a call expression nor a reference expression stops here
    // through NotFunctionCall.exit().
    val ref: SwiftInlineFunctionReference = element.inlinedReference
    val refData = SwiftInlineFunctionReferenceData(ref, declarationData.originalSubject, includeDocComments)
    declarationData.inline(refData)
  }

  override fun hasNoConflicts(element: PsiElement, conflicts: MultiMap<PsiElement, String>): Boolean {
    if (element is SwiftReferenceElement<*>) {
      val reference = element.inlinedReference
      val project = declarationData.project
      // Each symbol that the function body references must be accessible from the place where it
      // is used. Inaccessible symbols become CannotAccessSymbol conflicts, and entries with a null
      // symbol are skipped.
      for (refData in declarationData.referencesSymbolsByTextRanges.values) {
        refData.symbol
                     ?.takeIf { !isAccessibleFromReference(it, reference.expression) }
                     ?.let { conflicts.collect(SwiftInlineError.CannotAccessSymbol(refData.symbol, project), element) }
      }
      declarationData.overriddenIn.forEach {
        // If an overriding function has no containing type, the check ends through exit() and no
        // conflict is added.
        val overriding = it.containingTypeSymbol ?: SwiftInlineError.CannotResolveSymbol.exit()
        conflicts.collect(SwiftInlineError.IsOverridenByFunctionFrom(overriding, project), element)
      }
      declarationData.overrides.forEach {
        val overriddenSymbol = it.containingTypeSymbol ?: SwiftInlineError.CannotResolveSymbol.exit()
        // A protocol requirement is reported as an implementation, and any other type as an
        // override.
        val error = when (overriddenSymbol) {
          is SwiftProtocolSymbol -> SwiftInlineError.ImplementsFunctionFrom(overriddenSymbol, project)
          else -> SwiftInlineError.OverridesFunctionFrom(overriddenSymbol, project)
        }
        conflicts.collect(error, element)
      }
      if (declarationData.hasConditionallyNotCompiledCode) {
        conflicts.collect(SwiftInlineError.NotCompiledCode, element)
      }
      // True only means the element is a Swift reference element, and any conflicts found above
      // stay in the map.
      return true
    }

    conflicts.collect(SwiftInlineError.NotSwiftCode, element)
    return false
  }

}
