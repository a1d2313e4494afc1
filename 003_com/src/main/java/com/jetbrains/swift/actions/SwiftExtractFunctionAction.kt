/*
 * Extract-function refactoring action that is available only for Swift, with its handler taken
 * from the Swift refactoring support provider.
 */
package com.jetbrains.swift.actions

import com.intellij.lang.Language
import com.intellij.lang.refactoring.RefactoringSupportProvider
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.actions.IntroduceActionBase
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.refactoring.SwiftRefactoringSupportProvider

class SwiftExtractFunctionAction: IntroduceActionBase() {

  /**
   * Any provider other than the Swift one yields null, so no handler is supplied for it.
   */
  override fun getRefactoringHandler(provider: RefactoringSupportProvider): RefactoringActionHandler? =
      (provider as? SwiftRefactoringSupportProvider)?.extractFunctionHandler

  override fun isAvailableForLanguage(language: Language?): Boolean = language == SwiftLanguage
}
