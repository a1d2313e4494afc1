/*
 * Runs code completion in Swift files through a handler whose synchronous-invocation flag is
 * chosen by the SourceKit completion contributor. Any other file, or an editor with no file found,
 * falls back to the platform's default completion.
 */
package com.jetbrains.swift.actions

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.actions.CodeCompletionAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbService
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.completion.SwiftSourceKitCompletionContributor
import com.jetbrains.swift.completion.isSwiftCodeFragment
import com.jetbrains.swift.editor.findFile

class SwiftCodeCompletionAction : CodeCompletionAction() {

  override fun invokeCompletion(e: AnActionEvent, type: CompletionType?, time: Int) {
    val editor = e.getData(CommonDataKeys.EDITOR)!!
    val psiFile = editor.findFile()

    if (psiFile != null && psiFile.language == SwiftLanguage) {
      val project = editor.project!!
      val modifiers = e.inputEvent
      val completionType = type!!
      // Synchronous invocation depends on three inputs: whether the project is in dumb mode, the
      // completion type, and whether the file is a Swift code fragment.
      val synchronousInvocation = SwiftSourceKitCompletionContributor.isSynchronousInvocationCompatible(DumbService.isDumb(project), completionType, isSwiftCodeFragment(psiFile))
      // The last argument is true only when an input event exists and has nonzero modifiers, for
      // example a key press with a modifier held.
      createHandler(completionType, true, false, synchronousInvocation)
        .invokeCompletion(project, editor, time, modifiers != null && modifiers.modifiers != 0)
    }
    else {
      super.invokeCompletion(e, type, time)
    }
  }
}
