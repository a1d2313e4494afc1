/*
 * Intention actions that change which resolve contexts get loaded by rewriting the project's
 * unloaded-contexts settings. Each variant reads the current settings state, copies it with
 * exactly one field replaced, and hands the copy to updateState, so every other setting keeps its
 * value.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.codeInsight.intention.AbstractIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings

sealed class XCLoadResolveContextIntentionAction : AbstractIntentionAction() {

  class LoadSdk(private val loadSdks: XCUnloadedResolveContextsSettings.Sdk) : XCLoadResolveContextIntentionAction() {
    /**
     * The chosen SDK setting is passed as the message argument, so the text names what will be
     * loaded.
     */
    override fun getText(): String = AppCodeBundle.message("intentions.index.0.sdks", loadSdks)

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
      val settings = XCUnloadedResolveContextsSettings.getInstance(project)
      settings.updateState(settings.getState().copy(loadedSdks = loadSdks))
    }
  }

  object LoadAllArch : XCLoadResolveContextIntentionAction() {
    override fun getText(): String = AppCodeBundle.message("index.all.architectures")

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
      val settings = XCUnloadedResolveContextsSettings.getInstance(project)
      // Lifts the architecture restriction only; the loaded SDK choice is left untouched.
      settings.updateState(settings.getState().copy(restrictArchs = false))
    }
  }
}
