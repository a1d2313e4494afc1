/*
 * Supplies the editor's line indent for Swift by delegating to the formatter-based provider and
 * turning its failures into soft results.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.intellij.psi.impl.source.codeStyle.lineIndent.FormatterBasedLineIndentProvider
import com.jetbrains.swift.SwiftLanguage

class SwiftLineIndentProvider : LineIndentProvider {
  override fun isSuitableFor(language: Language?): Boolean = language == SwiftLanguage

  /**
   * An IllegalArgumentException yields an empty indent string; any other throwable yields null.
   */
  override fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int) = try {
    FormatterBasedLineIndentProvider().getLineIndent(project, editor, language, offset)
  } catch (e: IllegalArgumentException) {
    ""
  } catch (t: Throwable) {
    // Control-flow exceptions are rethrown so they are not swallowed by the catch-all.
    if (t is ControlFlowException) throw t
    null
  }
}
