/*
 * Builds the Swift editor-appearance options for type hints and error hints. Each checkbox reads
 * and writes one field of the shared SwiftEditorSettings. On change it stores the new value and
 * then runs the matching quickUpdate on every visible editor, so the effect shows without
 * reopening files.
 */
package com.jetbrains.swift

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ConfigurableBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.highlighting.SwiftErrorHintPassFactory
import com.jetbrains.swift.codeinsight.highlighting.SwiftTypeHintPass
import com.jetbrains.swift.editor.findFile
import com.jetbrains.swift.editor.visibleEditors
import kotlin.reflect.KMutableProperty0

class SwiftEditorAppearanceConfigurable : ConfigurableBuilder() {
  init {
    val setting = SwiftEditorSettings.getInstance()
    addCheckbox(SwiftBundle.message("editor.appearance.type.hints"), setting::SHOW_TYPE_HINTS, SwiftTypeHintPass::quickUpdate)
    addCheckbox(SwiftBundle.message("editor.appearance.error.hints"), setting::SHOW_ERROR_HINTS, SwiftErrorHintPassFactory.Companion::quickUpdate)
  }

  private fun addCheckbox(@NlsContexts.Checkbox name: String, setting: KMutableProperty0<Boolean>, callback: (PsiFile, Editor) -> Unit) {
    checkBox(name, { setting.get() }) { value ->
      setting.set(value)
      visibleEditors().forEach { editor ->
        val file = editor.findFile() ?: return@forEach
        callback(file, editor)
      }
    }
  }
}
