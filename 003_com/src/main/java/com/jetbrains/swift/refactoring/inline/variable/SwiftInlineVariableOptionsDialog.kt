/*
 * Adapts the generic Swift inline options dialog to variables by supplying its label texts, help
 * topic, settings properties and processor. Every user-facing string comes from SwiftBundle, and
 * the option labels embed the refactoring kind in lower case. createProcessor forwards the
 * dialog's refactoring and kind, together with the user's choices, to a variable-specific
 * processor.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.refactoring.inline.SwiftInlineOptionsDialog
import com.jetbrains.swift.refactoring.rename.SwiftRefactoringSettings

/**
 * Options dialog shown when a variable is inlined.
 */
class SwiftInlineVariableOptionsDialog(refactoring: SwiftInlineVariableRefactoring,
                                       editor: Editor,
                                       project: Project) :
  SwiftInlineOptionsDialog<SwiftInlineVariableRefactoring>(refactoring, editor, project) {
  /**
   * The remove and keep labels differ only in their bundle key; both take kind.notCapitalized as
   * the single argument.
   */
  override fun getInlineAllText() = SwiftBundle.message("inline.all.references.and.remove.the.0", kind.notCapitalized)
  override val inlineAllAndKeepText get() = SwiftBundle.message("inline.all.references.and.keep.the.0", kind.notCapitalized)
  /**
   * The zero, one and many variants each use their own bundle key, and only the many form receives
   * the occurrence count.
   */
  override fun getNameLabelTextZero(kindDescription: String, nameDescription: String): String {
    return SwiftBundle.message("inline.variable.label.kind.0.name.1", kindDescription, nameDescription)
  }

  override fun getNameLabelTextOne(kindDescription: String, nameDescription: String): String {
    return SwiftBundle.message("inline.variable.label.kind.0.name.1.occurence", kindDescription, nameDescription)
  }

  override fun getNameLabelTextMany(kindDescription: String, nameDescription: String, count: Int): String {
    return SwiftBundle.message("inline.variable.label.kind.0.name.1.2.occurrences", kindDescription, nameDescription, count)
  }

  override fun getInlineThisText() = SwiftBundle.message("inline.this.reference.only.and.keep.the.0", kind.notCapitalized)
  /**
   * Always returns false, whatever the variable or its usages.
   */
  override fun canInlineThisOnly(): Boolean = false
  override fun getHelpId(): String = "refactoring.inlineLocalVar"
  /**
   * These expose property references on SwiftRefactoringSettings rather than their current values.
   */
  override val inlineThisOption get() = SwiftRefactoringSettings::inlineVariableThis
  override val inlineKeepOption get() = SwiftRefactoringSettings::inlineVariableKeep

  /**
   * The processor receives the two user choices along with the refactoring, kind, editor and
   * project.
   */
  override fun createProcessor(inlineThisOnly: Boolean,
                               deleteAfter: Boolean,
                               editor: Editor,
                               project: Project) =
    SwiftInlineVariableRefactoringProcessor(refactoring, inlineThisOnly, deleteAfter, kind, editor, project)

}
