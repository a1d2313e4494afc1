/*
 * Lets an inspection fix also run as an intention. The intention finds the element at the caret,
 * maps it through findTarget, and passes the result to the fix's own invoke. The intention is
 * offered only where Swift code analysis is allowed for the file, and it always runs inside a
 * write action.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.lang.findTargetElement
import com.jetbrains.swift.psi.SwiftPsiElement
import org.jetbrains.annotations.PropertyKey

/** An inspection fix that is also offered as an intention on the target at the caret (written from its callers). */
abstract class SwiftQuickFixWithIntentionAction<T : SwiftPsiElement>(clazz: Class<T>,
                                                                     @PropertyKey(resourceBundle = "messages.SwiftBundle") textKey: String,
                                                                     vararg textArguments: String)
  : SwiftInspectionQuickFix<T>(clazz, textKey, *textArguments), IntentionAction {

  /**
   * The intention's text is the family name, not a text of its own.
   */
  override fun getText(): String = familyName

  override fun startInWriteAction(): Boolean = true

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean = file.isSwiftCodeAnalysisAllowed()

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    // If findTarget yields null, the call returns without changing anything.
    invoke(findTarget(findTargetElement(editor, file)) ?: return)
  }
}
