// Stand-in for the IDE platform: the host's refactoring command `rename FILE:LINE:COL NEWNAME`. As the IDE's Rename
// action does, it takes the declaration at the place (or the one the reference there resolves to), asks the rename
// processor registered for it (renamePsiElementProcessor) which element to rename, runs the Rename refactoring and
// prints the edited file. `extract` and `introduce` run the language's extract-function and introduce-variable handlers
// (lang.refactoringSupport) on a selection; the host's user answers their dialogs and in-place templates with the
// name given, and reports the conflicts a dialog lists (declining them).
package com.intellij.idea

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.lang.LanguageRefactoringSupport
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.refactoring.ui.ConflictsDialog
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.ui.EditorTextField
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import java.io.PrintStream

object RefactoringCommands {
  /** The declaration whose name is at the offset, else what the reference there resolves to. */
  fun elementToRename(place: LanguageCommands.Place): PsiElement? {
    var element = place.psiFile.findElementAt(place.offset)
    while (element != null && element != place.psiFile) {
      if (element is PsiNameIdentifierOwner && element.nameIdentifier?.textRange?.containsOffset(place.offset) == true) return element
      element = element.parent
    }
    return place.psiFile.findReferenceAt(place.offset)?.resolve()
  }

  /** An editor on the file's document with the caret at the place. */
  fun editor(place: LanguageCommands.Place, project: Project): Editor {
    val document = PsiDocumentManager.getInstance(project).getDocument(place.psiFile)
    val caret = object : CaretModel {
      var at = place.offset
      override fun getOffset() = at
      override fun moveToOffset(offset: Int) { at = offset }
    }
    return object : Editor {
      override fun getDocument(): Document? = document
      override fun getCaretModel(): CaretModel = caret
      override fun getProject(): Project = project
    }
  }

  /** `FILE:LINE:COL-LINE:COL`: the place of the selection's start and the offset of its end. */
  fun selection(arg: String, project: Project): Pair<LanguageCommands.Place, Int> {
    val dash = arg.lastIndexOf('-')
    if (dash < 0) throw IllegalArgumentException("a selection FILE:LINE:COL-LINE:COL is needed, not $arg")
    val start = LanguageCommands.place(listOf(arg.substring(0, dash)), project)
    val file = arg.substring(0, dash).split(':').dropLast(2).joinToString(":")
    val end = LanguageCommands.place(listOf(file + ":" + arg.substring(dash + 1)), project)
    return start to end.offset
  }

  /**
   * Runs a refactoring handler on the selection as the IDE's action does, with a user who types NAME into each
   * dialog's first field and presses OK, or into the in-place template, and who reads out and declines the conflicts
   * a dialog lists; prints the error hints shown and then the file.
   */
  private fun runOnSelection(args: List<String>, project: Project, out: PrintStream,
                             handler: (com.intellij.lang.refactoring.RefactoringSupportProvider) -> RefactoringActionHandler?) {
    val (place, end) = selection(args.firstOrNull() ?: throw IllegalArgumentException("a selection is needed"), project)
    val name = args.getOrNull(1) ?: throw IllegalArgumentException("a name is needed")
    val provider = LanguageRefactoringSupport.INSTANCE.forContext(place.psiFile)
    val action = provider?.let(handler)
    if (action == null) {
      out.println("no such refactoring for ${place.psiFile.language.id}")
      return
    }
    val editor = editor(place, project)
    editor.selectionModel.setSelection(place.offset, end)
    DialogWrapper.setHostUser { dialog ->
      if (dialog is ConflictsDialog) {
        dialog.conflictDescriptions.forEach { out.println("conflict: $it") }
        dialog.doCancelAction()
      }
      else {
        when (val field = dialog.preferredFocusedComponent) {
          is EditorTextField -> field.text = name
          is javax.swing.text.JTextComponent -> field.text = name
        }
        if (dialog.isOKActionEnabled) dialog.okAction.actionPerformed(null) else out.println("${dialog.title}: OK is not enabled")
      }
    }
    InplaceRefactoring.setHostUser { name }
    CommonRefactoringUtil.setHostHints { out.println(it) }
    try {
      action.invoke(project, editor, place.psiFile, DataContext.EMPTY_CONTEXT)
    }
    finally {
      DialogWrapper.setHostUser(null)
      InplaceRefactoring.setHostUser(null)
      CommonRefactoringUtil.setHostHints(null)
    }
    val text = place.psiFile.text
    out.print(text)
    if (!text.endsWith("\n")) out.println()
  }

  object Extract : HostCommand {
    override val name = "extract"
    override val usage = "extract FILE:L:C-L:C NAME [closure]: extracts the selection into a function (or a closure) named NAME, then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val closure = args.getOrNull(2) == "closure"
      runOnSelection(args, project, out) { if (closure) it.introduceFunctionalVariableHandler else it.extractFunctionHandler }
    }
  }

  object Introduce : HostCommand {
    override val name = "introduce"
    override val usage = "introduce FILE:L:C-L:C NAME: introduces a variable NAME for the selected expression (all its occurrences), then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      runOnSelection(args, project, out) { it.introduceVariableHandler }
    }
  }

  object Rename : HostCommand {
    override val name = "rename"
    override val usage = "rename FILE:LINE:COL NEWNAME: renames the declaration at that place (or the one its reference resolves to) and its usages, then prints the edited file"
    override fun run(args: List<String>, project: Project, out: PrintStream) {
      val place = LanguageCommands.place(args, project)
      val newName = args.getOrNull(1) ?: throw IllegalArgumentException("a new name is needed")
      val target = elementToRename(place)
      if (target == null) {
        out.println("nothing to rename at ${args[0]}")
        return
      }
      val element = RenamePsiElementProcessor.forElement(target).substituteElementToRename(target, editor(place, project))
      if (element == null) {
        out.println("${args[0]} cannot be renamed")
        return
      }
      RenameProcessor(project, element, newName, false, false).run()
      val text = place.psiFile.text
      out.print(text)
      if (!text.endsWith("\n")) out.println()
    }
  }
}
