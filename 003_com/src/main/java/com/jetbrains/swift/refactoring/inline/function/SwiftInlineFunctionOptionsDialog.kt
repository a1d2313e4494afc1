/*
 * Builds the options dialog for inlining a Swift function and adds a doc-comment checkbox below
 * the panel from the generic inline dialog. The base dialog asks this class for label texts, a
 * help id and settings properties, then calls createProcessor with the user's choices. The
 * checkbox is created in createCenterPanel and read in createProcessor and saveSettings, so the
 * panel must be built first. Its value reaches the refactoring through includeDocComments and is
 * stored in SwiftRefactoringSettings.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.SwiftInlineOptionsDialog
import com.jetbrains.swift.refactoring.rename.SwiftRefactoringSettings
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

class SwiftInlineFunctionOptionsDialog(
  refactoring: SwiftInlineFunctionRefactoring,
  editor: Editor,
  project: Project
) : SwiftInlineOptionsDialog<SwiftInlineFunctionRefactoring>(refactoring, editor, project) {
  /**
   * Lateinit, so reading it before createCenterPanel assigns it throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var cbIncludeDocComments: JCheckBox

  override fun getNameLabelTextZero(kindDescription: String, nameDescription: String) =
    SwiftBundle.message("inline.function.label.kind.0.name.1", kindDescription, nameDescription)

  override fun getNameLabelTextOne(kindDescription: String, nameDescription: String) =
    SwiftBundle.message("inline.function.label.kind.0.name.1.occurence", kindDescription, nameDescription)

  /**
   * The many-occurrence label also passes the count into the message.
   */
  override fun getNameLabelTextMany(kindDescription: String, nameDescription: String, count: Int) =
    SwiftBundle.message("inline.function.label.kind.0.name.1.2.occurrences", kindDescription, nameDescription, count)

  override fun getInlineAllText() = SwiftBundle.message("inline.all.invocations.and.remove.the.0", kind.notCapitalized)

  override val inlineAllAndKeepText get() = SwiftBundle.message("inline.all.invocations.and.keep.the.0", kind.notCapitalized)

  override fun getInlineThisText() = SwiftBundle.message("inline.this.invocation.only.and.keep.the.0", kind.notCapitalized)

  /**
   * True exactly when the declaration is recursive.
   */
  override fun canInlineThisOnly() = refactoring.declarationData.isRecursive

  override fun getHelpId(): String = "refactoring.inlineMethod"

  /**
   * Settings properties for the this-only and keep choices; the doc-comment choice is stored
   * separately in saveSettings.
   */
  override val inlineThisOption get() = SwiftRefactoringSettings::inlineMethodThis

  override val inlineKeepOption get() = SwiftRefactoringSettings::inlineMethodKeep

  override fun createProcessor(inlineThisOnly: Boolean, deleteAfter: Boolean, editor: Editor, project: Project): SwiftInlineFunctionRefactoringProcessor {
    // A recursive declaration with no specific reference stops here with RecursiveOnUsages, before
    // the checkbox is read or a processor is built.
    if (refactoring.declarationData.isRecursive && refactoring.reference == null) SwiftInlineError.RecursiveOnUsages.exit()

    // Copied onto the refactoring before the processor is constructed, so the processor gets the
    // current selection.
    refactoring.includeDocComments = cbIncludeDocComments.isSelected
    return SwiftInlineFunctionRefactoringProcessor(refactoring, inlineThisOnly, deleteAfter, kind, editor, project)
  }

  override fun createCenterPanel(): JComponent = JPanel(GridBagLayout()).apply {
    val gbConstraints = GridBagConstraints()
    gbConstraints.fill = GridBagConstraints.HORIZONTAL
    // Row 0 holds the base panel, stretched horizontally, with a scaled 10-pixel gap below it.
    gbConstraints.insets.bottom = JBUIScale.scale(10)
    gbConstraints.weightx = 1.0
    gbConstraints.gridwidth = 1
    gbConstraints.gridy = 0
    add(super.createCenterPanel(), gbConstraints)

    // Starts from the stored setting but is disabled when the declaration has no doc comment.
    cbIncludeDocComments = JCheckBox(SwiftBundle.message("inline.include.doc.comments"),
                                     SwiftRefactoringSettings.instance.inlineMethodDocComments).apply {
      isEnabled = refactoring.declarationData.hasDocComment
    }

    // Row 1 holds the checkbox, with no gap and no extra horizontal weight.
    gbConstraints.insets.bottom = 0
    gbConstraints.weightx = 0.0
    gbConstraints.gridwidth = 1
    gbConstraints.gridy = 1
    add(cbIncludeDocComments, gbConstraints)
  }

  override fun saveSettings() {
    super.saveSettings()

    // Saved after the base settings, using the checkbox state at save time.
    SwiftRefactoringSettings.instance.let { it.inlineMethodDocComments = cbIncludeDocComments.isSelected }
  }
}
