/*
 * Provides the shared options dialog for Swift inline refactorings, with each subclass supplying
 * texts, a help id, the two settings properties and the processor factory. The dialog's defaults
 * are read from SwiftRefactoringSettings, and the choices are written back only after a run that
 * did not throw SwiftInlineException. The label and the keep-declaration option depend on how many
 * occurrences the declaration has. In unit-test mode, show() skips the UI and runs the action
 * directly.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.ElementDescriptionUtil
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.refactoring.inline.InlineOptionsDialog
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.usageView.UsageViewTypeLocation
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.refactoring.rename.SwiftRefactoringSettings
import kotlin.reflect.KMutableProperty1

abstract class SwiftInlineOptionsDialog<T : SwiftInlineRefactoring>(
  protected val refactoring: T,
  private val editor: Editor,
  project: Project
) : InlineOptionsDialog(project, true, refactoring.declarationData.declaration) {

  /**
   * When true, show() runs doAction without displaying anything and then closes the dialog with
   * OK.
   */
  private val headlessMode: Boolean
    get() = ApplicationManager.getApplication().isUnitTestMode

  private val refactoringName: String
    get() = SwiftBundle.message("inline.title.0", kind.capitalized)

  final override fun getBorderTitle(): String = refactoringName

  private val declaration = refactoring.declarationData.declaration

  private val declarationName = refactoring.declarationData.name

  /**
   * Reads the stored default through the property reference that the subclass supplies.
   */
  final override fun isInlineThis(): Boolean = inlineThisOption.get(SwiftRefactoringSettings.instance)

  final override fun isKeepTheDeclarationByDefault(): Boolean = inlineKeepOption.get(SwiftRefactoringSettings.instance)

  /**
   * Built from the usage-view type description of the declaration; it supplies the title word and
   * the description used in the name label.
   */
  protected val kind: SwiftInlineDeclarationKind =
    ElementDescriptionUtil.getElementDescription(declaration, UsageViewTypeLocation.INSTANCE).let(::SwiftInlineDeclarationKind)


  protected abstract fun createProcessor(
    inlineThisOnly: Boolean,
    deleteAfter: Boolean,
    editor: Editor,
    project: Project
  ): SwiftInlineRefactoringProcessor


  protected abstract val inlineAllAndKeepText: String

  protected abstract fun getNameLabelTextZero(kindDescription: String, nameDescription: String): String

  protected abstract fun getNameLabelTextOne(kindDescription: String, nameDescription: String): String

  protected abstract fun getNameLabelTextMany(kindDescription: String, nameDescription: String, count: Int): String

  abstract override fun getHelpId(): String

  protected abstract val inlineThisOption: KMutableProperty1<SwiftRefactoringSettings, Boolean>

  protected abstract val inlineKeepOption: KMutableProperty1<SwiftRefactoringSettings, Boolean>

  /**
   * Only named declarations are counted; any other declaration is treated as one occurrence.
   */
  private val occurrencesNumber: Int = (declaration as? PsiNameIdentifierOwner)?.let {
    initOccurrencesNumber(it)
  } ?: 1

  /**
   * Properties above are initialised in declaration order before this block, so kind and
   * occurrencesNumber already exist when init() builds the UI and queries the label and checkbox
   * texts.
   */
  init {
    // This must be set before init(), since getKeepTheDeclarationText reads it while the UI is
    // built.
    myInvokedOnReference = refactoring.reference != null
    title = refactoringName
    init()
  }

  override fun canInlineThisOnly(): Boolean {
    return false
  }

  final override fun getNameLabelText(): String = when {
    // A count of zero or below falls here, e.g. a declaration with no found usages.
    occurrencesNumber <= 0 -> getNameLabelTextZero(kind.description, declarationName)
    occurrencesNumber == 1 -> getNameLabelTextOne(kind.description, declarationName)
    else -> getNameLabelTextMany(kind.description, declarationName, occurrencesNumber)
  }

  final override fun getKeepTheDeclarationText(): String? {
    val keepTheDeclarationText = inlineAllAndKeepText

    return when {
      // The checkbox is offered only for a writable declaration. Invoked on a reference with
      // exactly one occurrence, this yields null and no checkbox is shown; invoked on the
      // declaration itself, it is offered even for one occurrence.
      declaration.isWritable && (occurrencesNumber > 1 || !myInvokedOnReference) -> keepTheDeclarationText
      else -> null
    }
  }

  final override fun doAction() {
    try {
      // Because canInlineThisOnly is false here, this reduces to the radio-button choice.
      val inlineThisOnly = isInlineThisOnly || canInlineThisOnly()
      // The declaration is deleted only when inlining all occurrences with keep unchecked, e.g.
      // "inline all" plus unchecked keep gives true.
      val deleteAfter = !inlineThisOnly && !isKeepTheDeclaration && !canInlineThisOnly()

      val processor = createProcessor(inlineThisOnly, deleteAfter, editor, project)

      invokeRefactoring(processor)
      // Skipped when the refactoring throws, so a failed run leaves the stored defaults unchanged.
      saveSettings()
    }
    catch (e: SwiftInlineException) {
      // The dialog is closed before the hint is shown, so the error appears in the editor rather
      // than over the dialog.
      close(CANCEL_EXIT_CODE, true)
      showErrorHint(e.message)
    }
  }

  final override fun show() {
    if (!headlessMode) {
      super.show()
    }
    else {
      try {
        doAction()
      }
      finally {
        // Runs even if doAction throws, so a headless run always ends with the dialog closed.
        close(OK_EXIT_CODE, true)
      }
    }
  }


  private fun showErrorHint(@NlsContexts.DialogMessage message: String?) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, title, getHelpId())
  }

  protected open fun saveSettings() {
    val refactoringSettings = SwiftRefactoringSettings.instance
    // The choice is stored only when both radio buttons were enabled, meaning the user really had
    // a choice.
    if (myRbInlineThisOnly.isEnabled && myRbInlineAll.isEnabled) {
      inlineThisOption.set(refactoringSettings, isInlineThisOnly)
    }
    // myKeepTheDeclaration can be null when getKeepTheDeclarationText returned null and no
    // checkbox was created.
    if (myKeepTheDeclaration?.isEnabled == true) {
      inlineKeepOption.set(refactoringSettings, isKeepTheDeclaration)
    }
  }
}
